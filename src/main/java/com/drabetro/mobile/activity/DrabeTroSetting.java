/*
 * Runs the settings screen: profile header, font, push, offline download, cache clearing, feedback
 * and the about pages. onCreate must assign activity before initIcons and initViews run, because
 * both use it for theming and lookups. Worker threads measure or clear the cache and upload an
 * avatar, then post numbered messages to handler, which updates views on the main thread. Avatar
 * changes go from the picker dialog to camera or gallery, back through onActivityResult, then to
 * uploadAvatar and refreshUserInfo. The download service's broadcasts reach
 * DownloadProgressReceiver between registration in initViews and removal in onDestroy.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.UploadException;
import com.drabetro.mobile.exception.AuthException;
import com.drabetro.mobile.model.CoverImage;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.service.DownloadService;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * @ClassName:DrabeTroSetting
 * @Description:设置页面
 */
public class DrabeTroSetting extends DrabeTroAbscractActivity implements View.OnClickListener {

	private TextView titleView;
	/**
	 * Set to this in onCreate. Every helper, dialog and thread here uses it, so it must be set
	 * before initIcons and initViews.
	 */
	private Activity activity;
	private ToggleButton pushToggle;
	private ToggleButton offlineToggle;

	/**
	 * Entry row for starting offline download; each visibility branch in this class shows either
	 * this or offlineLayoutShow, never both.
	 */
	private RelativeLayout offlineLayout;
	/**
	 * Progress row shown while the download service runs, holding progressText, columnNameText,
	 * progressBar and the small cancel button.
	 */
	private RelativeLayout offlineLayoutShow;

	private TextView progressText;
	private TextView columnNameText;
	private ProgressBar progressBar;

	/**
	 * Registered in initViews and unregistered in onDestroy; it lives as a field so the same
	 * instance can be unregistered.
	 */
	private DownloadProgressReceiver downloadReceiver;
	private TextView offlineText;

	private ImageView userHeaderImage;
	private TextView userLoginText;
	private TextView userImageIcon;

	CoverImage photoFile;

	/**
	 * One Toast made in onCreate and reused with setText, so a new message updates this toast
	 * instead of creating another.
	 */
	Toast toast;

	/**
	 * Holds the image path of the last camera target or picked image; onActivityResult request 0
	 * reads the camera path from it.
	 */
	private AvatarPickerListener avatarListener;
	/**
	 * Static, so it is shared by all instances; initIcons applies it to every icon glyph together
	 * with iconSize.
	 */
	public static int iconColor = R.color.black;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView cacheSizeText;
	/**
	 * Written by the size-measuring thread and read by handler case 6 on the main thread, after
	 * that thread posts message 6.
	 */
	float cacheSize = 0.0f;
	/**
	 * Set true when a picked avatar is shown, false when the avatar is cleared or the user is
	 * logged out.
	 */
	private boolean hasAvatar = false;
	public static int iconSize = 20;

	/**
	 * Receives progress broadcasts with the extras progress, columnName and rate, and mirrors them
	 * into the progress row.
	 */
	private class DownloadProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int progress;

			Bundle bundle = intent.getExtras();
			progress = bundle.getInt("progress");
			progressText.setText(progress + "%");
			String columnName = bundle.getString("columnName");
			columnNameText.setText(columnName);
			progressBar.setProgress(progress);
			int currentItem = bundle.getInt("rate");
			// Both values must reach 100 before the page switches back to the entry row; for
			// example progress 100 with rate 80 keeps the progress row visible.
			if (currentItem >= 100 && progress >= 100) {
				offlineText.setText(activity.getString(R.string.offlineDataDownSuccess));
				offlineLayoutShow.setVisibility(View.GONE);
				offlineLayout.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Built during activity construction, so it is bound to the main looper and its cases may
	 * touch views. Codes: 0 preview, 1 upload ok, 2 upload failed, 3 refresh, 4 no network, 5
	 * cache cleared, 6 size measured.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示选择的图片
				Bitmap bm = MediaFileUtil.decodeSampledBitmap(new File(photoFile.getPath()));
				// Same 80x80 preview size that onActivityResult uses.
				bm = Bitmap.createScaledBitmap(bm, 80, 80, true);
				userHeaderImage.setImageBitmap(bm);
				break;
			case 1:
				//上传头像成功，更新本地用户信息
				AppUtils.showToast(activity, activity.getString(R.string.UpLoadHeadImageSuccess));

				// uploadAvatar has already saved the returned user with a local avatar path, so
				// refreshing reads that saved record.
				refreshUserInfo();
				break;
			case 2:
				AppUtils.showToast(activity, activity.getString(R.string.UpLoadHeadImagefaliure));
				break;
			case 3:// 刷新界面
				refreshUserInfo();
				break;
			case 4:
				AppUtils.showToast(activity, getString(R.string.net_isnot_response));
				break;
			case 5:
				// This runs after AppUtils.clearAppCache has finished on the worker thread. Only the
				// media root path is deleted here. If that path does not exist, no toast is shown.
				File file = new File(MediaFileUtil.getRootPath());
				if (file.exists()) {
					if (file.isDirectory()) {
						if (AppUtils.deleteDir(file)) {
							// Resetting the label to exactly "0.0M" makes the next click on the
							// clear row take the nothing-to-clear branch.
							cacheSizeText.setText("0.0M");
							toast.setText(R.string.clearChacheSuccess);
						} else {
							toast.setText(R.string.clearChacheFail);
						}
						toast.show();

					} else {
						// When the root path is a plain file, it is deleted on its own and not
						// walked as a directory.
						if (file.delete()) {
							cacheSizeText.setText("0.0M");
							toast.setText(R.string.clearChacheSuccess);
						} else {
							toast.setText(R.string.clearChacheFail);
						}
						toast.show();
					}
				}
				break;
			case 6:
				// The label always ends in "M", and the clear-cache click compares against that
				// format.
				cacheSizeText.setText(MediaFileUtil.roundToOneDecimal(cacheSize) + "M");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Draws icon-font glyphs into the settings rows with the shared color and size. userImageIcon
	 * is kept as a field because refreshUserInfo toggles it against the header image.
	 */
	public void initIcons() {
		userImageIcon = (TextView) findViewById(R.id.textuser_Image_tx);
		ThemeIconUtils.setIconTextWithColorSize(activity, userImageIcon, R.string.txicon_photo_defaullt,iconColor, iconSize);

		TextView textSettingImage = (TextView) findViewById(R.id.textSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, textSettingImage, R.string.txicon_setting_fontsize, iconColor,iconSize);

		TextView tuisongSettingImage = (TextView) findViewById(R.id.tuisongSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, tuisongSettingImage, R.string.txicon_zan, iconColor, iconSize);

		TextView lixianSettingImage = (TextView) findViewById(R.id.lixianSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, lixianSettingImage, R.string.txicon_download_btn, iconColor, iconSize);

		// Both offline rows, the entry and the progress one, get the same download glyph.
		TextView lixianSettingImage1 = (TextView) findViewById(R.id.lixianSettingImage1);
		ThemeIconUtils.setIconTextWithColorSize(activity, lixianSettingImage1, R.string.txicon_download_btn, iconColor, iconSize);

		TextView notDownSettingImage = (TextView) findViewById(R.id.notDownSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, notDownSettingImage, R.string.txicon_setting_web, iconColor, iconSize);

		TextView qcSettingImage = (TextView) findViewById(R.id.qcSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, qcSettingImage, R.string.txicon_setting_delete, iconColor, iconSize);

		
		TextView backfeedSettingImage = (TextView) findViewById(R.id.backfeedSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, backfeedSettingImage, R.string.txicon_setting_email, iconColor, iconSize);

		TextView tuijianSettingImage = (TextView) findViewById(R.id.tuijianSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, tuijianSettingImage, R.string.txicon_setting_recommend, iconColor, iconSize);

		TextView smSettingImage = (TextView) findViewById(R.id.smSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, smSettingImage, R.string.txicon_setting_statement, iconColor, iconSize);

		TextView guanyuSettingImage = (TextView) findViewById(R.id.guanyuSettingImage);
		ThemeIconUtils.setIconTextWithColorSize(activity, guanyuSettingImage, R.string.txicon_setting_about, iconColor, iconSize);

	}

	/**
	 * The layout must hold every id that initIcons and initViews look up, because their
	 * findViewById results are used without null checks.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	/**
	 * Finds views, wires click listeners, starts the cache-size measurement, picks which offline
	 * row to show and registers the progress receiver.
	 */
	public void initViews() {
		findViewById(R.id.top_user_layout).setOnClickListener(this);
		
		// 标题
		TextView shareTv = (TextView) findViewById(R.id.send_btn);
		TextView goBackTv = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity, goBackTv, R.string.txicon_goback_btn);

		// The share button is hidden, and a click on it would match no case in onClick.
		shareTv.setVisibility(View.GONE);
		offlineText = (TextView) findViewById(R.id.lixian_text);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.SettingPage));
		goBackTv.setOnClickListener(this);
		shareTv.setOnClickListener(this);

		cacheSizeText = (TextView) findViewById(R.id.qingchu_text);

		// Measures three directories off the main thread and sums them in megabytes; for example
		// 5.0 + 0.3 + 1.2 gives 6.5, posted as message 6.
		new Thread(new Runnable() {

			@Override
			public void run() {
				cacheSize = MediaFileUtil.getFileSizeMb(MediaFileUtil.getRootPath())
						+ MediaFileUtil.getFileSizeMb(activity.getFilesDir().getAbsolutePath())
						+ MediaFileUtil.getFileSizeMb(activity.getCacheDir().getAbsolutePath());
				AppUtils.sendMessage(handler, 6);
			}
		}).start();
		// Placeholder until message 6 arrives. This line runs first, because the handler can
		// process the message only after the current main-thread work returns.
		cacheSizeText.setText("0.0M");

		RelativeLayout textsettingLayout = (RelativeLayout) findViewById(R.id.textsetting_layout);
		textsettingLayout.setOnClickListener(this);

		RelativeLayout tuisongSettingLayout = (RelativeLayout) findViewById(R.id.tuisongsetting_layout);
		tuisongSettingLayout.setOnClickListener(this);

		pushToggle = (ToggleButton) findViewById(R.id.setting_push_alert);
		pushToggle.setOnClickListener(this);

		// 是否启用拉取离线文章
		offlineLayout = (RelativeLayout) findViewById(R.id.lixianSetting_layout);
		offlineLayoutShow = (RelativeLayout) findViewById(R.id.lixianSetting_layout_show);
		offlineLayout.setOnClickListener(this);

		offlineToggle = (ToggleButton) findViewById(R.id.setting_offline_alert);
		offlineToggle.setOnClickListener(this);

		RelativeLayout tuijianSettingLayout = (RelativeLayout) findViewById(R.id.tuijianSetting_layout);
		tuijianSettingLayout.setOnClickListener(this);

		// 清除缓存
		RelativeLayout qingchuSettingLayout = (RelativeLayout) findViewById(R.id.qcSetting_layout);
		qingchuSettingLayout.setOnClickListener(this);

		RelativeLayout backfeedSettingLayout = (RelativeLayout) findViewById(R.id.backfeedSetting_layout);
		backfeedSettingLayout.setOnClickListener(this);

		RelativeLayout guanyuSettingLayout = (RelativeLayout) findViewById(R.id.guanyuSetting_layout);
		guanyuSettingLayout.setOnClickListener(this);

		RelativeLayout smSettingLayout = (RelativeLayout) findViewById(R.id.smSetting_layout);
		smSettingLayout.setOnClickListener(this);

		progressText = (TextView) findViewById(R.id.textShowProgress);
		columnNameText = (TextView) findViewById(R.id.column_name_show);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	
        Button cancelBtn = (Button) findViewById(R.id.smallCancelBtn);
        cancelBtn.setOnClickListener(this);
        
        // An intent extra "completed" equal to "yes" fills the bar and shows the entry row.
        String completed = getIntent().getStringExtra("completed");
        if ("yes".equals(completed)) {
            progressBar.setProgress(100);
            offlineLayoutShow.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
        }

		// The "isloading" extra picks the row first, but the DownloadService flags checked next
		// set visibility again, so those flags decide the final state.
		boolean isLoading = getIntent().getBooleanExtra("isloading", false);
		if (isLoading) {
			 offlineLayoutShow.setVisibility(View.VISIBLE);
	         offlineLayout.setVisibility(View.GONE);
		} else {
			 offlineLayoutShow.setVisibility(View.GONE);
	         offlineLayout.setVisibility(View.VISIBLE);
		}
		// Shows the entry row when the service reports completed or not running; otherwise shows
		// the progress row.
		if(DownloadService.isCompleted || !DownloadService.isRunning) {//未在下载，显示下载入口
			offlineLayoutShow.setVisibility(View.GONE);
	        offlineLayout.setVisibility(View.VISIBLE);
		}else {//正在下载，显示进度
			 offlineLayoutShow.setVisibility(View.VISIBLE);
		     offlineLayout.setVisibility(View.GONE);
		}

		downloadReceiver = new DownloadProgressReceiver();
		IntentFilter filter = new IntentFilter();
		// This action string must match the one the download service broadcasts, or no progress
		// updates arrive.
		filter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(downloadReceiver, filter);

		// The header view is a RoundImageView, kept through its ImageView type.
		userHeaderImage = (RoundImageView) findViewById(R.id.user_header_image);
		userHeaderImage.setOnClickListener(this);
		userLoginText = (TextView) findViewById(R.id.user_login_tv);
		userLoginText.setOnClickListener(this);

	}

	/**
	 * Asks ActivityManager for at most 30 running services and looks for DownloadService by its
	 * full class name. It returns false if the service is not among those entries.
	 */
	public boolean isDownloadServiceRunning() {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		boolean isRunning = false;

		ArrayList<ActivityManager.RunningServiceInfo> servicesList = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(30);

		for (int i = 0; i < servicesList.size(); i++) {
			if (servicesList.get(i).service.getClassName()
					.equals("com.drabetro.mobile.service.DownloadService")) {
				isRunning = true;
				break;
			}

		}
		return isRunning;

	}

	/**
	 * Request code 0 comes from openCamera and 1 from openGallery. Only RESULT_OK results are
	 * handled, and the chosen bitmap is shown at 80x80.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			Bitmap bm = null;
			File tempFile;
			switch (requestCode) {
			case 0:
				tempFile = new File(avatarListener.getImagePath());
				// Files up to 3 MB are accepted; for example 2.8 MB uploads and 3.2 MB shows the
				// too-big alert.
				float maxSizeMb = 3;
				float sizeMb = MediaFileUtil.getFileSizeMb(avatarListener.getImagePath());
				if (sizeMb <= maxSizeMb) {
					if (tempFile.exists()) {
						// The upload starts on a worker thread, and the preview is decoded here
						// while it runs.
						uploadAvatar(tempFile);
						bm = MediaFileUtil.decodeSampledBitmap(tempFile);
					} else {
						AppUtils.showAlert(activity, getString(R.string.WenXinTip),
								getString(R.string.FileIsNotExist));
					}
				} else {
					AppUtils.showAlert(activity, getString(R.string.WenXinTip),
							getString(R.string.FileIsTooBig));
				}

				break;
			case 1:
				bm = loadPickedImage(data);
				break;
			default:
				break;
			}
			// A null bitmap, from a missing, oversized or undecodable file, leaves the current
			// header image unchanged.
			if (bm != null) {
				bm = Bitmap.createScaledBitmap(bm, 80, 80, true);
				userHeaderImage.setImageBitmap(bm);
				hasAvatar = true;
			}

		}
		// super receives every result, including cancelled ones and codes not handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns a gallery result into a bitmap. The URI becomes a file path, with an empty path when
	 * the intent has no data URI, and then the 3 MB limit applies.
	 */
	private Bitmap loadPickedImage(Intent data) {
		Bitmap bitmap = null;
		Uri uriOrigin = data.getData();
		String avatarPath = "";
		if (uriOrigin != null) {
			avatarPath = AppUtils.getPathFromUri(uriOrigin, activity);
		}
		File tempFile = new File(avatarPath);

		float maxSizeMb = 3;
		float sizeMb = MediaFileUtil.getFileSizeMb(avatarPath);
		if (sizeMb <= maxSizeMb) {

			//检查是否是图片文件
			bitmap = MediaFileUtil.getImageThumbnail(activity, avatarPath);
			if (AppUtils.isNull(bitmap)) {
				bitmap = MediaFileUtil.decodeSampledBitmap(tempFile);
			}
			if (bitmap != null) {
				// The path is stored on the listener only when some bitmap was decoded.
				avatarListener.setImagePath(avatarPath);
			}
			// Starts the upload, then decodes the file again; the returned bitmap is this sampled
			// decode and no longer the thumbnail.
			uploadAvatar(tempFile);
			bitmap = MediaFileUtil.decodeSampledBitmap(tempFile);
		} else {
			bitmap = null;
			AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.FileIsTooBig));
		}
		return bitmap;
	}

	/**
	 * Uploads the file on a worker thread with the saved user's token. A non-null result is saved
	 * with its avatar set to the local absolute path and posts message 1. A null result or an
	 * AuthException, ApiException or UploadException posts message 2.
	 */
	private void uploadAvatar(final File tempFile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserInfo user = AppUtils.getUserInfo(activity);
					UserInfo userResult = DrabeTro.getApiClient().uploadAvatar(tempFile, user.getToken());
					
					if (!AppUtils.isNull(userResult)) {
						userResult.setAvatar(tempFile.getAbsolutePath());
						AppUtils.saveUserInfo(activity, userResult);
						AppUtils.sendMessage(handler, 1);
					} else {
						AppUtils.sendMessage(handler, 2);
					}
				} catch (AuthException e) {
					e.printStackTrace();
					AppUtils.sendMessage(handler, 2);
				} catch (ApiException e) {
					e.printStackTrace();
					AppUtils.sendMessage(handler, 2);
				} catch (UploadException e) {
					e.printStackTrace();
					AppUtils.sendMessage(handler, 2);
				}
			}
		}).start();
	}

	/**
	 * Handles the avatar choice dialog by item index: 0 opens the camera, 1 the gallery, 2 asks to
	 * clear the photo, and any other index dismisses.
	 */
	private class AvatarPickerListener implements DialogInterface.OnClickListener {

		/**
		 * Empty until a camera path or a picked image path is stored.
		 */
		private String imagePath = "";

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				openCamera();
				break;
			case 1:
				openGallery();
				break;
			case 2:
				AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
				dlg.setTitle(getString(R.string.WenXinTip));
				dlg.setMessage(activity.getString(R.string.SureToClearPhoto));
				dlg.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							// Clearing only touches local state: it saves the user with an empty
							// avatar and blanks the header image, with no server call.
							public void onClick(DialogInterface dialog, int which) {
								hasAvatar = false;
								UserInfo user = AppUtils.getUserInfo(activity);

								user.setAvatar("");
								AppUtils.saveUserInfo(activity, user);
								userHeaderImage.setImageBitmap(null);
							}
						});
				dlg.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						});
				dlg.create().show();
				break;
			default:
				dialog.dismiss();
				break;
			}
		}

		/**
		 * Opens the camera only with the SD card mounted, naming the output file from the current
		 * time in milliseconds plus ".jpg" in the media cache path.
		 */
		private void openCamera() {
			if (!MediaFileUtil.isSdCardMounted()) {
				AppUtils.showToast(activity, R.string.InsertSD);
				
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String avatarPath = System.currentTimeMillis() + ".jpg";
				try {
					String realPhotoPath = MediaFileUtil.getCachePath(avatarPath);
					Uri imageUri = Uri.fromFile(new File(realPhotoPath));
					// The path is stored before launch so that onActivityResult request 0 can find
					// the photo the camera writes there.
					avatarListener.setImagePath(realPhotoPath);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				} catch (FileNotFoundException e) {
				}

				// On FileNotFoundException from getCachePath the intent still starts, without
				// EXTRA_OUTPUT and with the earlier imagePath unchanged.
				startActivityForResult(intent, 0);
			}
		}

		private void openGallery() {
			Intent intent = new Intent();

			// ACTION_OPEN_DOCUMENT exists from API 19 (KITKAT); older devices use
			// ACTION_GET_CONTENT.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)),
					1);
		}
	}

	/**
	 * Dispatches every click by view id. The intent and the saved user are built up front, and
	 * most cases use at most one of them.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		UserInfo user = AppUtils.getUserInfo(activity);
		switch (v.getId()) {
		// 返回上一层
		case R.id.cancel_btn:
			activity.finish();

			ShareNavUtils.applyTransition(activity, 1);
			break;
		// 文字设置
		case R.id.textsetting_layout:
			intent.setClass(activity, DrabeTroSettingText.class);
			activity.startActivity(intent);
			ShareNavUtils.applyTransition(activity, 0);
			break;
		// 推送设置
		case R.id.setting_push_alert: {
			// A ToggleButton has already flipped its state when onClick runs, so isChecked gives
			// the new state the user chose.
			if (pushToggle.isChecked()) {
				pushToggle.setChecked(true);
				AppUtils.log("start push");
				XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
						AppUtils.log("+++ register push sucess. token:" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						AppUtils.log("+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg);
					}
				});
				XGPushManager.onActivityStarted(activity);
				// The stored flag is what onResume reads to set this toggle again each time the
				// screen shows.
				AppUtils.setPushEnabled(activity, true);
			} else {
				pushToggle.setChecked(false);
				AppUtils.setPushEnabled(activity, false);
				AppUtils.log("stop push");
			}
			break;
		}

		// 设置离线服务
		case R.id.lixianSetting_layout: {
			// Checks in order: SD card mounted, then network available, then whether the service
			// is running. A running service is stopped, otherwise one is started.
			if (MediaFileUtil.isSdCardMounted()) {

				if (!AppUtils.isNetworkAvailable(activity)) {
					toast.setText(R.string.net_isnot_response);
					toast.show();
					// Returning here has the same effect as break, since nothing follows the
					// switch.
					return;
				}

				// Uses the ActivityManager query, not the static DownloadService flags that
				// initViews checks.
				if (isDownloadServiceRunning()) {
					//布局切换
					offlineLayoutShow.setVisibility(View.GONE);
					offlineLayout.setVisibility(View.VISIBLE);

					Intent downIntent = new Intent(this, DownloadService.class);
					stopService(downIntent);

					toast.setText(R.string.isstopping_serverce);
					toast.show();
				} else {
					//布局切换
					offlineLayoutShow.setVisibility(View.VISIBLE);
					offlineLayout.setVisibility(View.GONE);

					Intent downIntent = new Intent(this, DownloadService.class);
					startService(downIntent);

				}

			} else {
				toast.setText(R.string.InsertSD);
				toast.show();
			}
			break;
		}

		// 取消下载服务，切换布局
		case R.id.smallCancelBtn: {

			offlineLayoutShow.setVisibility(View.GONE);
			offlineLayout.setVisibility(View.VISIBLE);

			// The small cancel button stops the service with no SD or network check and shows the
			// entry row.
			Intent downIntent = new Intent(this, DownloadService.class);
			stopService(downIntent);

			break;
		}
		case R.id.setting_offline_alert: {
			if (offlineToggle.isChecked()) {
				offlineToggle.setChecked(true);
				// Stores whether offline download may use mobile data; onResume restores the
				// toggle from this value.
				AppUtils.setMobileDownloadEnabled(activity, true);
				AppUtils.log("2g3g");
			} else {
				offlineToggle.setChecked(false);
				AppUtils.setMobileDownloadEnabled(activity, false);
				AppUtils.log("wifi");
			}
			break;
		}
		// 清除缓存
		case R.id.qcSetting_layout:

			// The image loader's memory and disc caches are cleared before the size check, so they
			// are cleared even when the label says there is nothing to clear.
			toast.setText(R.string.InDealing);
			toast.show();
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			// The check compares the label text with "0.0M", so it must use exactly the format set
			// in initViews and in handler cases 5 and 6. If the size thread has not posted yet, the
			// label still reads "0.0M", and the page reports there is nothing to clear.
			if ("0.0M".equals(cacheSizeText.getText().toString())) {
				toast.setText(R.string.NoChacheToClear);
				toast.show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Any exception from clearAppCache is caught, and message 5 is still
							// posted, so the media root path deletion runs anyway.
							AppUtils.clearAppCache(activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
						AppUtils.sendMessage(handler, 5);
					}
				}).start();
			}
			break;
		// 意见反馈
		case R.id.backfeedSetting_layout:
			intent.setClass(activity, DrabeTroFeedBack.class);
			activity.startActivity(intent);
			ShareNavUtils.applyTransition(activity, 0);
			break;

		// 爆料
		case R.id.tuijianSetting_layout:
			// aboutType chooses the page DrabeTroAboutUs shows: 2 for this row, 1 for the
			// statement row and 0 for the about row.
			intent.putExtra("aboutType", 2);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			ShareNavUtils.applyTransition(activity, 0);
			break;

		//免责声明
		case R.id.smSetting_layout:
			intent.putExtra("aboutType", 1);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			ShareNavUtils.applyTransition(activity, 0);
			break;

		//关于客户端
		case R.id.guanyuSetting_layout:
			intent.putExtra("aboutType", 0);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			ShareNavUtils.applyTransition(activity, 0);
			break;

		//个人信息界面
		case R.id.top_user_layout:
			// A user id of 0 means no one is logged in, so the login page opens with
			// isRegistActivity 0; otherwise the message center opens.
			if (user.getUserId() == 0 || "".equals(user.getUserId())) {// 未登录，进入登录页
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			} else {// 已登录，进入个人中心消息页
				intent.setClass(activity, DrabeTroCenterMessage.class);
				activity.startActivity(intent);

			}

			break;
		}
	}

	/**
	 * Order matters: activity is assigned first, the toast is created before any click can use it,
	 * and initIcons sets userImageIcon before onResume's refreshUserInfo reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		activity = this;
		if (avatarListener == null) {
			avatarListener = new AvatarPickerListener();
		}

		//设置各页面标题栏字体颜色样式
		ThemeIconUtils.applyTitleBarTheme(activity);
		// 触摸屏幕 滑动
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);

		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		initIcons();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in initViews.
		unregisterReceiver(downloadReceiver);
		ActivityRegistry.unregister(this);
		System.gc();
	}

	/**
	 * The back key closes the page with transition 1, the same as the title bar's back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	/**
	 * refreshUserInfo runs before super.onResume. Both toggles are then reset from stored settings
	 * each time the page returns, so values changed elsewhere are shown.
	 */
	@Override
	protected void onResume() {
		com.umeng.analytics.MobclickAgent.onResume(this);
		refreshUserInfo();
		super.onResume();

		// 判断是否开启推送
		if (AppUtils.isPushEnabled(activity)) {
			pushToggle.setChecked(true);
		} else {
			pushToggle.setChecked(false);
		}
		// 判断是否允许在移动网络下离线下载

		if (AppUtils.isMobileDownloadEnabled(activity)) {
			offlineToggle.setChecked(true);
		} else {
			offlineToggle.setChecked(false);
		}

	}

	/**
	 * With no user id 0, shows the placeholder icon and hides the header image. Otherwise it shows
	 * the user name and loads the saved avatar through the image loader with a default image, or
	 * blanks the image when no avatar is saved.
	 */
	private void refreshUserInfo() {
		UserInfo user = AppUtils.getUserInfo(activity);
		if (user.getUserId() == 0 || "".equals(user.getUserId())) {
			userLoginText.setText("点击登录");
			hasAvatar = false;
			userHeaderImage.setImageBitmap(null);
			userImageIcon.setVisibility(View.VISIBLE);
			userHeaderImage.setVisibility(View.GONE);
		} else {// 已登录
			userImageIcon.setVisibility(View.GONE);
			userHeaderImage.setVisibility(View.VISIBLE);
			userLoginText.setText(user.getUserName());
			if (!AppUtils.isEmpty(user.getAvatar())) {
				AppUtils.displayImage(AppUtils.getImageLoader(), AppUtils.getImageUrl(user.getAvatar()), userHeaderImage,
						AppUtils.getPlaceholder(R.drawable.default_user_image));
			} else {
				userHeaderImage.setImageBitmap(null);
			}
		}
	}
}
