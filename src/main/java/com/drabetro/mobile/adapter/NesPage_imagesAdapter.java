/*
 * Supplies gallery cells, each an image with a title, from the static pages list shared by every
 * instance. getView sends paths that contain "http" but not "offline" to the shared image loader
 * and decodes other paths as local files. If either step throws, it falls back to the loader. The
 * handler refreshes the adapter when it receives a message whose what is 0.
 */
package com.drabetro.mobile.adapter;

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
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.NewsSlide;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;

import java.io.File;
import java.util.List;

public class NesPage_imagesAdapter extends BaseAdapter {

	class NesPageViewHolder{
		ImageView image;
		TextView title;
	}
	
	private Context context;
	
	/**
	 * This list is static, so all instances read it. It must be set before the adapter is used,
	 * because getCount reads its size directly.
	 */
	public static List<NewsSlide> pages;
	
	public NesPage_imagesAdapter(Context context) {
		this.context = context ;
		this.selfAdapter = this;
	}
	
	@Override
	public int getCount() {
		
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions wrap around the list: position 7 with 5 slides returns index 2.
		return pages.get( position % pages.size());
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NesPageViewHolder viewholder;
		if (convertView ==null) {
			viewholder = new NesPageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pagegallery_item, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.WRAP_CONTENT));
			viewholder.image = (ImageView) convertView.findViewById(R.id.pagegallery_item_image);
			viewholder.title = (TextView) convertView.findViewById(R.id.pagegallery_item_title) ;
			convertView.setTag(viewholder);
		}else{
			viewholder =(NesPageViewHolder) convertView.getTag();
		}
		// This check keeps the modulo below from dividing by zero; with no slides the cell is
		// returned unchanged.
		if(pages.size()!=0){
		final NewsSlide slide = pages.get(position % pages.size());
		viewholder.title.setText(slide.getTitle());
		try {
			if (slide.getImagePath().contains("http")&& ! slide.getImagePath().contains("offline") ) {
				AppUtils.displayImage(AppUtils.getImageLoader(), slide.getImagePath(), viewholder.image, AppUtils.getPlaceholder(R.drawable.slide_default));
			}else {
				File file = new File(slide.getImagePath());
				// If the file is missing, the image view keeps whatever it showed last.
				if (file.exists()) {
					Bitmap image = MediaFileUtil.decodeSampledBitmap(file);
					viewholder.image.setImageBitmap(image);
				}
			}
		} catch (Exception e) {
			// Any exception while loading, including a null path reaching contains, hands the path
			// to the loader instead.
			AppUtils.displayImage(AppUtils.getImageLoader(), slide.getImagePath(), viewholder.image, AppUtils.getPlaceholder(R.drawable.slide_default));
		}
		// Set after loading, so both remote and local images are stretched to fill the cell.
		viewholder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}
	
	/**
	 * The handler is bound to the looper of the thread that built the adapter, and messages other
	 * than 0 are ignored.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	selfAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private NesPage_imagesAdapter selfAdapter;
}
