/*
 * Binds a list item's picture to an ImageView: a bitmap already on the item is shown directly, and
 * otherwise an ImageLoadTask is started for the item's image path.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.ListItem;

public class AsyncImageLoader {
	
	/**
	 * 加载头像
	 */
	public static void loadImage(Activity activity, ListItem item, ImageView iv,Context context) {
		// The tag records which item this view was last bound to.
		iv.setTag(item);
		// The application object must be a DrabeTro, or this cast throws ClassCastException.
		DrabeTro drabetro = (DrabeTro) activity.getApplicationContext();
		boolean online = drabetro.isNetworkAvailable();
		// When offline nothing is set, so the view keeps whatever image it already shows.
		if (online) {
			if (AppUtils.isNull(item.getBitmap())) {
				loadImageAsync(item.getImagePath(), iv,
						ImageLoadTask.Mode.FACE,context);
			} else {
				Bitmap bitmap = item.getBitmap();
				if (bitmap == null) {
					loadImageAsync(item.getImagePath(), iv,
							ImageLoadTask.Mode.FACE,context);
				} else {
					iv.setImageBitmap(bitmap);
				}
			}
		}
	}
	/**
	 * 异步加载
	 */
	public static void loadImageAsync(String url, ImageView imageView,
			ImageLoadTask.Mode mode,Context context) {
		// A new task is built for every call, and execute is called on it once, with the URL as
		// its only argument.
		ImageLoadTask task = new ImageLoadTask(imageView, mode,context);
		task.execute(url);
	}
}
