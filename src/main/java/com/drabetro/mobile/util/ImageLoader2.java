package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.ListItem;

public class ImageLoader2 {
	
	/**
	 * 加载头像
	 */
	public static void loadImage(Activity activity, ListItem item, ImageView iv,Context context) {
		iv.setTag(item);
		DrabeTro drabetro = (DrabeTro) activity.getApplicationContext();
		boolean stop = drabetro.isNetworkAvailable();
		if (stop) {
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
	public static void loadImageAsync(String url, ImageView images_1,
			ImageLoadTask.Mode mode,Context context) {
		ImageLoadTask task_1 = new ImageLoadTask(images_1, mode,context);
		task_1.execute(url);
	}
}
