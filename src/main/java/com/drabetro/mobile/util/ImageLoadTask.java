/*
 * Downloads one bitmap from the first URL off the main thread. It sets the bitmap on the ImageView
 * only if the view's tag is still the one seen when the task was created.
 */
package com.drabetro.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 异步下载一张图片并显示到ImageView上（AsyncImageLoader使用）
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	public enum Mode { FACE }

	private ImageView imageView;
	private Object tag;

	public ImageLoadTask(ImageView imageView, Mode mode, Context context) {
		this.imageView = imageView;
		// 列表行会被复用：只有标签仍是发起时的条目才显示结果
		this.tag = imageView.getTag();
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		return MediaFileUtil.downloadBitmap(urls[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Tags are compared by identity. A failed download gives null and leaves the view
		// unchanged.
		if (bitmap != null && imageView.getTag() == tag) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
