/*
 * Shows one image full screen from the "url" extra, which is either a web address or a local path.
 * onCreate queues message 2, which starts a thread running loadBitmap. Addresses containing "http"
 * go to ImageLoader through message 1 when the network is up, and to the reload icon through
 * message 3 when it is not. Local files are decoded into the bitmap field and shown through
 * message 0, and a missing file goes to message 6. Saving uses the held bitmap, or otherwise
 * downloads the image on a worker thread. The reload icon resends message 2.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.photoview.PhotoView;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import com.drabetro.mobile.group.Md5Util;

public class DrabeTroSingleImageShow extends DrabeTroAbscractActivity implements OnClickListener {
	private ProgressBar progressBar;
	private ImageView reloadImage;
	private PhotoView photoView;
	private String imageUrl;
	Toast toast;
	/**
	 * Holds the text of the last save result, written on either the main thread or a worker thread
	 * and shown by case 5.
	 */
	String message = "";
	/**
	 * Set only for local files. Network images go straight into the view through ImageLoader, so
	 * this stays null for them and saving downloads the image again.
	 */
	Bitmap bitmap = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;
	private Activity activity;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_single_imageshow;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message before the switch.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				if (!AppUtils.isNull(bitmap)) {
					photoView.setVisibility(View.VISIBLE);
					reloadImage.setVisibility(View.GONE);
					photoView.setImageBitmap(bitmap);
				} else {
					photoView.setVisibility(View.GONE);
					reloadImage.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				photoView.setVisibility(View.VISIBLE);
				reloadImage.setVisibility(View.GONE);
				// ImageLoader is started on the main thread after the worker has checked the
				// network.
				loadImage(photoView);
				break;
			case 2:
				// Loading runs on a new thread so that decoding a local file does not block the
				// main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadBitmap();
					}
				}).start();
				break;
			case 3:
				toast.setText(R.string.net_isnot_response);
				toast.show();
				// 网络异常时，改为显示重新加载的图片
				photoView.setVisibility(View.GONE);
				reloadImage.setVisibility(View.VISIBLE);
				break;
			case 4:
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			case 5:
				toast.setText(DrabeTroSingleImageShow.this.message);
				toast.show();
				break;
			case 6:
				toast.setText(R.string.wrong_data_null);
				toast.show();
				// 本地图片不存在时，改为显示重新加载的图片
				photoView.setVisibility(View.GONE);
				reloadImage.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	// 通过ImageLoader加载网络图片
	private void loadImage(PhotoView photoView) {
		// displayOptions from onCreate caches in memory and on disk, decodes as RGB_565, and shows
		// the default picture for an empty address or on failure.
		imageLoader.displayImage(imageUrl, photoView, displayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String url, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String url, View view, FailReason failReason) {
				String message = null;
				// Each listed FailReason type is mapped to a short English message for the toast.
				switch (failReason.getType()) {
				case IO_ERROR:
					message = "Input/Output error";
					break;
				case DECODING_ERROR:
					message = "Image can't be decoded";
					break;
				case NETWORK_DENIED:
					message = "Downloads are denied";
					break;
				case OUT_OF_MEMORY:
					message = "Out Of Memory error";
					break;
				case UNKNOWN:
					message = "Unknown error";
					break;
				}
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String url, View view) {
			}
		});
	}

	// 加载Bitmap
	private void loadBitmap() {
		// Any address containing "http" is treated as remote, and everything else as a local file
		// path.
		if (imageUrl.contains("http")) {
			if (AppUtils.isNetworkAvailable(activity)) {
				AppUtils.sendMessage(handler, 1);
			} else {
				AppUtils.sendMessage(handler, 3);
			}
		} else {
			File file = new File(imageUrl);
			if (file.exists()) {
				// Decoding runs on the worker thread, and the field is set before message 0 asks
				// the main thread to read it.
				bitmap = MediaFileUtil.decodeSampledBitmap(file);
				AppUtils.sendMessage(handler, 0);
			} else
				AppUtils.sendMessage(handler, 6);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_image:
			AppUtils.sendMessage(handler, 2);
			break;
		case R.id.back_image:
			// A locally decoded bitmap is recycled before leaving, provided it exists and has not
			// already been recycled.
			if (!AppUtils.isNull(bitmap) && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			activity.finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		case R.id.save_image:
			// The failure text is set first and stays if saving throws. The file name is the base
			// name plus everything from the last "." of the address (nothing if it has none).
			message = getString(R.string.saveFaliure);
			final String ext = imageUrl.lastIndexOf(".") < 0 ? "" : imageUrl.substring(imageUrl.lastIndexOf("."));
			if (!AppUtils.isNull(bitmap)) {
				try {
					message = MediaFileUtil.saveBitmap(Md5Util.md5(imageUrl) + ext, bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// When a bitmap is held, the save runs on the main thread and the toast is shown
				// at once.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			} else {
				if (AppUtils.isNetworkAvailable(activity)) {
					new Thread(new Runnable() {
						public void run() {
							try {
								// Both success and FileNotFoundException post message 5. If the
								// save throws, message still holds the failure text set before
								// this thread started.
								message = MediaFileUtil.saveBitmap(Md5Util.md5(imageUrl) + ext, MediaFileUtil.downloadBitmap(imageUrl));
								AppUtils.sendMessage(handler, 5);
							} catch (FileNotFoundException e) {
								AppUtils.sendMessage(handler, 5);
							}
						}
					}).start();
				} else
					AppUtils.sendMessage(handler, 4);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		activity = this;
		
		// A single Toast is reused by the handler, so each new message replaces the previous text.
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.weibo_default_pic)
				.showImageOnFail(R.drawable.weibo_default_pic).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		// 获取图片的url并显示
		imageUrl = getIntent().getStringExtra("url");

		reloadImage = (ImageView) findViewById(R.id.reloading_image);
		// The reload icon and progress bar stay hidden until loading decides which view to show.
		reloadImage.setVisibility(View.GONE);
		reloadImage.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		progressBar.setVisibility(View.GONE);
		photoView = (PhotoView) findViewById(R.id.image);
		TextView save = (TextView) findViewById(R.id.save_image);
		save.setOnClickListener(this);
		ThemeIconUtils.setIconText(activity, save, R.string.txicon_download_btn);
		findViewById(R.id.back_image).setOnClickListener(this);
		// Starts the first load through the same message the reload icon sends.
		AppUtils.sendMessage(handler, 2);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
