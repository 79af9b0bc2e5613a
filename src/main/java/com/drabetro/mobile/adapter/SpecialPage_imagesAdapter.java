/*
 * Supplies full-size gallery cells that each show one picture from the static items list, which
 * every instance shares. Each entry is cast to ImageItem. Paths containing "http" go to the shared
 * image loader, other paths are decoded as local files, and any exception falls back to the
 * loader. Positions wrap around the list with a modulo. The handler refreshes the adapter on a
 * message whose what is 0, but only when selfAdapter has been set.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ImageItem;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;

import java.io.File;
import java.util.List;

public class SpecialPage_imagesAdapter extends BaseAdapter {

	class SpecialPageViewHolder {
		ImageView image;
	}

	private Context context;

	/**
	 * Static, so the three-argument constructor replaces the list for every instance, not only the
	 * new one.
	 */
	public static List<ListItem> items;

	Activity activity;

	public SpecialPage_imagesAdapter(Context context) {
		this.context = context;
		this.selfAdapter = this;
	}

	/**
	 * This constructor leaves selfAdapter unset, so for adapters built this way the handler skips
	 * the refresh.
	 */
	public SpecialPage_imagesAdapter(Context context, Activity activity,
			List<ListItem> items) {
		this.context = context;
		SpecialPage_imagesAdapter.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions wrap around: position 5 with 3 items returns index 2.
		return (ImageItem) items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialPageViewHolder viewholder;
		if (convertView == null) {
			viewholder = new SpecialPageViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pagegallery_item, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			viewholder.image = (ImageView) convertView
					.findViewById(R.id.pagegallery_item_image);
			convertView.setTag(viewholder);
		} else {
			viewholder = (SpecialPageViewHolder) convertView.getTag();
		}
		// Every entry must be an ImageItem, or this cast throws ClassCastException.
		final ImageItem item = (ImageItem) items.get(position % items.size());
		viewholder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			// Any path containing "http" is treated as remote, and anything else as a local file.
			if (item.getImagePath().contains("http")) {
				AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), viewholder.image,
						AppUtils.getPlaceholder(R.drawable.weibo_default_pic));

			} else {
				File file = new File(item.getImagePath());
				// If the file is missing, the image view keeps whatever it showed last.
				if (file.exists()) {
					Bitmap image = MediaFileUtil.decodeSampledBitmap(file);
					viewholder.image.setImageBitmap(image);
				}
			}
		} catch (Exception e) {
			// Any exception while loading hands the path to the loader, with the default picture
			// as placeholder.
			AppUtils.displayImage(AppUtils.getImageLoader(), item.getImagePath(), viewholder.image,
					AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
		}

		return convertView;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Without this check, a message reaching an adapter built by the three-argument
				// constructor would throw NullPointerException.
				if (selfAdapter != null)
					selfAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private SpecialPage_imagesAdapter selfAdapter;
}
