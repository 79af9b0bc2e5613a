/*
 * Supplies full-size gallery cells that each show one slide picture from the slides list. getView
 * sends paths that contain "http" but not "offline" to the shared image loader and decodes other
 * paths as local files. If either step throws, it falls back to the loader. Positions wrap around
 * the list with a modulo. The handler refreshes the adapter when it receives a message whose what
 * is 0.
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
import com.drabetro.mobile.model.NewsSlide;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;

import java.io.File;
import java.util.List;

public class NewsPageSlidesAdapter extends BaseAdapter {

	class NewsSlideViewHolder {
		ImageView image;
	}

	private Context context;

	/**
	 * The one-argument constructor leaves this null, so it must be assigned before getCount or
	 * getView runs.
	 */
	public List<NewsSlide> slides;

	Activity activity;

	public NewsPageSlidesAdapter(Context context) {
		this.context = context;
		this.selfAdapter = this;
	}

	public NewsPageSlidesAdapter(Context context, Activity activity,
			List<NewsSlide> slides) {
		this.context = context;
		this.selfAdapter = this;
		this.slides = slides;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return slides.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions wrap around: position 6 with 4 slides returns index 2.
		return slides.get(position % slides.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsSlideViewHolder viewholder;
		if (convertView == null) {
			viewholder = new NewsSlideViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.slide_pagegallery_item, null);
			// MATCH_PARENT makes each cell fill the gallery.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			viewholder.image = (ImageView) convertView
					.findViewById(R.id.pagegallery_item_image);
			convertView.setTag(viewholder);
		} else {
			viewholder = (NewsSlideViewHolder) convertView.getTag();
		}
		// This check keeps the modulo from dividing by zero; with no slides the cell is returned
		// unchanged.
		if (slides.size() != 0) {
			final NewsSlide slide = slides.get(position % slides.size());
			// Set before loading, so remote and local pictures are both stretched to fill the
			// cell.
			viewholder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// A path counts as remote only when it contains "http" and does not contain
				// "offline".
				if (slide.getImagePath().contains("http")
						&& !slide.getImagePath().contains("offline")) {
					AppUtils.displayImage(AppUtils.getImageLoader(), slide.getImagePath(),
							viewholder.image,
							AppUtils.getPlaceholder(R.drawable.slide_default));
				} else {
					File file = new File(slide.getImagePath());
					// If the file is missing, the image view keeps whatever it showed last.
					if (file.exists()) {
						Bitmap image = MediaFileUtil.decodeSampledBitmap(file);
						viewholder.image.setImageBitmap(image);
					}
				}
			} catch (Exception e) {
				// Any exception, including a null path reaching contains, hands the path to the
				// loader instead.
				AppUtils.displayImage(AppUtils.getImageLoader(), slide.getImagePath(), viewholder.image,
						AppUtils.getPlaceholder(R.drawable.slide_default));
			}
		}
		return convertView;
	}

	/**
	 * The handler is bound to the looper of the thread that built the adapter; messages other than
	 * 0 are ignored.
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
	private NewsPageSlidesAdapter selfAdapter;
}
