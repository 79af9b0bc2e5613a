/*
 * Lets a logged-in user edit their profile fields and avatar, then sends the edited values to the
 * server. At startup the stored UserInfo fills the text views. Name, QQ, phone and address are
 * edited in separate activities whose values come back through result codes in onActivityResult;
 * sex and birthday are edited in dialogs. An avatar change goes through AvatarPicker to the camera
 * or gallery, then a crop step with request code 2, a file size check and a background upload.
 * Worker threads put their results in the fields response or headImage, then post a what code to
 * handler, which updates the UI.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.CoverImage;
import com.drabetro.mobile.model.SubmitResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.UploadException;
import com.drabetro.mobile.exception.AuthException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.time.DatePickerController;
import com.drabetro.mobile.time.DatePickerView;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.drabetro.mobile.view.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心----更改用户信息
 */
public class DrabeTroCenterMessage extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate before initViews, and used as the Context everywhere, so nothing may
	 * touch it before onCreate runs.
	 */
	private Activity activity;

	/**
	 * These views hold the current edited values; send_btn reads its submitted data back from them
	 * and from nowhere else.
	 */
	private TextView nameText, sexText, birthdayText, phoneText, qqText,
			addressText;
	private RoundImageView headImageView;

	private Button sendButton;

	SubmitResult holder = null;

	/**
	 * Created once in initViews; besides handling the avatar menu it carries the image path that
	 * capture or pick, crop and upload all share.
	 */
	private AvatarPicker avatarPicker;

	/**
	 * Becomes true only after a cropped avatar is shown; it switches the avatar menu to the
	 * camera_clear list and goes back to false when clearing is confirmed.
	 */
	private boolean headImageChanged = false;

	/**
	 * Worker threads only post what codes here: 0 shows the downloaded avatar, 1 handles the
	 * submit reply, 2 and 3 report the upload result, 4 reports no network and 5 closes the screen
	 * after logout. For 0 and 1 the field headImage or response must be written before the message
	 * is sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 设置头像
				Bitmap headBitmap = MediaFileUtil.decodeSampledBitmap(new File(headImage.getPath()));
				headImageView.setImageBitmap(headBitmap);
				break;
			case 1:
				// 反馈用户数据
				UserInfo userInfo;
				try {
					// The reply must hold a boolean "state", a "data" string that is itself a JSON
					// user object, and a "message" when state is false; for example
					// {"state":false,"message":"..."} only shows that message and keeps the screen
					// open.
					if (response.getBoolean("state")) {
						JSONObject userJson = new JSONObject(response
								.getString("data"));
						userInfo = new UserInfo(userJson);
						if (!AppUtils.isEmpty(userInfo)) {
							if (!AppUtils.isEmpty(userInfo.getAvatar())) {
								// The cached file for the returned avatar is deleted before
								// saving; a failure here is only printed and does not stop the
								// save or the close.
								try {
									MediaFileUtil.deleteCachedFile(userInfo.getAvatar());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							// The info is saved and the screen closed with transition 1 only when
							// the parsed user is non-empty; an empty user leaves the screen open
							// with no toast.
							AppUtils.saveUserInfo(activity, userInfo);
							AppUtils.showToast(activity, activity.getString(R.string.changeUserInfoSuccess));
							activity.finish();
							ShareNavUtils.applyTransition(activity, 1);
						}
					} else {
						AppUtils.showToast(activity, response.getString("message"));
					}
				} catch (JSONException e) {
					// JSON and data errors both show the same generic failure toast.
					AppUtils.showToast(activity, activity.getString(R.string.changeUserInfoWrong));
				} catch (DataException e) {
					AppUtils.showToast(activity, activity.getString(R.string.changeUserInfoWrong));
				}
				break;
			case 2:
				AppUtils.showToast(activity, activity.getString(R.string.UpLoadHeadImageSuccess));
				break;
			case 3:
				AppUtils.showToast(activity, activity.getString(R.string.UpLoadHeadImagefaliure));
				break;
			case 4:
				AppUtils.showToast(activity, activity
						.getString(R.string.net_isnot_response));
				break;
			case 5:
				// Posted after logout has already replaced the stored user with an empty one.
				finish();
			default:
				break;
			}
		}
	};
	/**
	 * Written by the submit thread just before it posts code 1, and read by handler case 1.
	 */
	private JSONObject response = null;
	/**
	 * Same pattern that showBirthdayPicker checks with DateUtil.isValidDate before it parses.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	
	/**
	 * 裁剪系统的图片
	 * 
	 * @param data
	 * @return
	 */
	private Bitmap cropPickedImage(Intent data) {
		// Handles a gallery result: resolves the URI to a file path, records it in avatarPicker
		// and starts the crop action. The method returns null on every path; the cropped bitmap
		// arrives later in onActivityResult.
		Uri selectedImageUri = data.getData();
		if (selectedImageUri != null) {
			String filePath = null;
			// 获取图片路径
			filePath = AppUtils.getPathFromUri(selectedImageUri, activity);
			// Request code 2 in onActivityResult later writes the cropped bitmap over this same
			// file and measures its size, so the path must be recorded here.
			avatarPicker.setImagePath(filePath);
			Intent intent = new Intent();
			// 设置隐式Intent
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(selectedImageUri, "image/*");
			intent.putExtra("crop", "true");
			// A 1:1 aspect with outputX and outputY of 240 asks for a 240 by 240 square;
			// "return-data" asks for the bitmap to come back in the result intent.
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("return-data", true);
			intent.putExtra("scale", true);
			intent.putExtra("output", Uri.fromFile(new File(filePath)));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			// Request code 2 sends the crop result to the save-and-upload branch of
			// onActivityResult.
			startActivityForResult(intent, 2);
		}
		return null;
	}

	/**
	 * Written by the avatar download thread in fillUserInfo and read by handler case 0.
	 */
	CoverImage headImage;

	/**
	 * 上传头像到服务器
	 * 
	 * @param file
	 */
	private void uploadHeadImage(final File file) {
		// AuthException, ApiException and UploadException are reported as a failed upload (what 3).
		new Thread(new Runnable() { // 开启新线程
					@Override
					public void run() {
						// Runs off the UI thread: uploads the file with the stored user's token. A
						// non-empty reply counts as success and posts 2; an empty reply posts 3.
						try {
							UserInfo userInfo = AppUtils.getUserInfo(activity);
							if (!AppUtils
									.isEmpty(DrabeTro.getApiClient()
											.uploadAvatar(file,
													userInfo.getToken()))) {
								// With the local path stored, fillUserInfo shows the avatar from
								// disk next time instead of downloading it.
								userInfo.setHeadImagePath(file
										.getAbsolutePath());
								System.out.println("file.getAbsolutePath()"
										+ file.getAbsolutePath());
								AppUtils.saveUserInfo(activity, userInfo);
								AppUtils.sendMessage(handler, 2);
							} else {
								AppUtils.sendMessage(handler, 3);
							}
						} catch (AuthException e) {
							e.printStackTrace();
							AppUtils.sendMessage(handler, 3);
						} catch (ApiException e1) {
							e1.printStackTrace();
							AppUtils.sendMessage(handler, 3);
						} catch (UploadException e2) {
							e2.printStackTrace();
							AppUtils.sendMessage(handler, 3);
						}
					}
				}).start();
	}

	private void submitUserInfo(final String name, final String sex,
			final String birthday, final String phone, final String qq,
			final String address) {
		new Thread() { // 开启新线程
			// Runs on a new thread and checks the network first; without a network nothing is sent
			// and code 4 is posted. The reply is stored in response before code 1 is posted, so
			// the handler reads a value that is already written.
			public void run() {
				if (AppUtils.isNetworkAvailable(activity)) {
					try {
						// An ApiException here is reported like no network (what 4).
						response = DrabeTro.getApiClient().updateMember(activity, name, AppUtils.getUserInfo(activity).getToken(),
								sex, birthday, phone, qq, address);
						AppUtils.sendMessage(handler, 1);// 发送消息
					} catch (ApiException e) {
						e.printStackTrace();
						AppUtils.sendMessage(handler, 4);
					}
				} else { // 网络无响应
					AppUtils.sendMessage(handler, 4);// 发送消息
				}
			}

		}.start();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Every clickable row and button uses this activity as its listener, so all clicks land in
		// onClick below.
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setText(getString(R.string.SubmitBaoliao));
		sendButton.setOnClickListener(this);
		findViewById(R.id.exit_layout).setOnClickListener(this);

		TextView cancel = (TextView) findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(this);
		// If setting up the custom layout or the back icon fails, the error is ignored and the
		// rest of setup goes on.
		try {
			((MyRelativeLayout) findViewById(R.id.all_layout))
					.setActivity(activity);
			ThemeIconUtils.setIconText(activity, cancel,
					R.string.txicon_goback_btn);
		} catch (Exception ex) {

		}
		((TextView) findViewById(R.id.title_tv))
				.setText(getString(R.string.user_center));

		headImageView = (RoundImageView) findViewById(R.id.user_header_image);
		findViewById(R.id.user_header_image_layout).setOnClickListener(this);

		if (avatarPicker == null) {
			avatarPicker = new AvatarPicker();
		}

		nameText = (TextView) findViewById(R.id.user_name);
		sexText = (TextView) findViewById(R.id.user_sex);
		birthdayText = (TextView) findViewById(R.id.user_birthday);
		phoneText = (TextView) findViewById(R.id.user_phone);
		qqText = (TextView) findViewById(R.id.user_qq);
		addressText = (TextView) findViewById(R.id.user_addrass);

		findViewById(R.id.user_name_layout).setOnClickListener(this);
		findViewById(R.id.user_sex_layout).setOnClickListener(this);
		findViewById(R.id.user_birthday_layout).setOnClickListener(this);
		findViewById(R.id.user_qq_layout).setOnClickListener(this);
		findViewById(R.id.user_addrass_layout).setOnClickListener(this);

		// The phone row is shown and clickable only when phone mode is 1. Any other mode, or an
		// error while reading settings, hides it. If reading throws, configInfo may stay null, and
		// then submit skips the phone checks.
		try {
			this.configInfo = AppUtils.getAppSettings(activity);
			if (configInfo.getPhoneMode() == 1) {
				findViewById(R.id.user_phone_layout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.user_phone_layout).setOnClickListener(this);
			} else {
				findViewById(R.id.user_phone_layout).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			findViewById(R.id.user_phone_layout).setVisibility(View.GONE);
		}

		// Runs last because it writes into the views looked up above.
		fillUserInfo();
	}

	/**
	 * 注销服务器
	 */
	private void confirmLogout() {
		// Confirming replaces the stored user with an empty UserInfo and then posts code 5 to
		// close the screen; cancelling only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.WenXinTip));
		builder.setMessage(getString(R.string.app_suretogout));
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 先清除数据
						AppUtils.saveUserInfo(activity, new UserInfo());
						AppUtils.sendMessage(handler, 5);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_center_message;
	}

	public void showSexDialog(final Activity context) {
		// Builds a custom dialog from activity_app_sex_change. The content view is set after
		// show() so that it replaces the dialog's own content.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.activity_app_sex_change, null);
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		View female = layout.findViewById(R.id.femalechoose);
		View male = layout.findViewById(R.id.malechoose);
		// The marker follows the current text: "男" shows the male marker, and any other value,
		// empty included, shows the female one.
		if ("男".equals(sexText.getText().toString())) {
			female.setVisibility(View.GONE);
			male.setVisibility(View.VISIBLE);
		} else {
			female.setVisibility(View.VISIBLE);
			male.setVisibility(View.GONE);
		}
		layout.findViewById(R.id.male).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The sex is written only as the fixed text "男" or "女", which submit then
						// sends as it stands.
						sexText.setText("男");
						dialog.dismiss();
					}
				});
		layout.findViewById(R.id.female).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sexText.setText("女");
						dialog.dismiss();
					}
				});
	}

	public void fillUserInfo() {
		// Uses the local headImagePath first. If it is empty and an avatar URL exists, a thread
		// downloads the avatar into headImage when the network is available. Download errors are
		// only printed.
		UserInfo userInfo = AppUtils.getUserInfo(activity);
		nameText.setText(userInfo.getName());
		sexText.setText(userInfo.getSex());
		birthdayText.setText(userInfo.getBirthday());
		phoneText.setText(userInfo.getPhone());
		qqText.setText(userInfo.getQq());
		addressText.setText(userInfo.getAddress());
		if (!AppUtils.isEmpty(userInfo.getHeadImagePath())) {
			Bitmap headImage = MediaFileUtil.decodeSampledBitmap(new File(userInfo.getHeadImagePath()));
			headImageView.setImageBitmap(headImage); // 设置圆角头像
		} else if (!AppUtils.isEmpty(userInfo.getAvatar())) {
			new Thread() {
				public void run() {
					try {
						if (AppUtils.isNetworkAvailable(activity)) {
							try {
								headImage = MediaFileUtil.downloadToCache(userInfo.getAvatar());
								if (headImage != null) AppUtils.sendMessage(handler, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	DatePickerView datePicker;
	
	public void showBirthdayPicker() {
		// The picker starts on the date in birthdayText when it is valid yyyy-MM-dd, and on today
		// otherwise. For example "1990-05-17" gives setDate(1990, 4, 17), because Calendar months
		// start at 0.
		View pickerView = LayoutInflater.from(activity).inflate(R.layout.timepicker,
				null);

		DatePickerController datePickerController = new DatePickerController(
				activity);
		// Kept in a field so the confirm listener reads whatever date is selected at the moment of
		// the click.
		this.datePicker = new DatePickerView(pickerView);
		this.datePicker.dateSource = datePickerController.createDateSource();

		String reqDate = this.birthdayText.getText().toString();
		Calendar cal = Calendar.getInstance();
		if (DateUtil.isValidDate(reqDate, "yyyy-MM-dd"))
			try {
				Date date = this.dateFormat.parse(reqDate);
				cal.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		int selectedY = cal.get(Calendar.YEAR);
		int selectedM = cal.get(Calendar.MONTH);
		int selectedD = cal.get(Calendar.DAY_OF_MONTH);
		this.datePicker.setDate(selectedY, selectedM, selectedD);
		new AlertDialog.Builder(activity).setTitle("选择时间").setView(pickerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only confirming writes the chosen date back; cancel leaves birthdayText
						// unchanged.
						birthdayText.setText(datePicker.getDateString());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Listener for the avatar menu: index 0 takes a photo, 1 picks from the gallery and 2 asks to
	 * clear the avatar. imagePath links the chosen source to the later crop and upload.
	 */
	private class AvatarPicker implements DialogInterface.OnClickListener {

		private String imagePath = "";

		/**
		 * 照相
		 */
		private void capturePhoto() {
			// A mounted SD card is needed. The photo is named by the current time in milliseconds
			// plus ".jpg". If getCachePath throws, the camera still starts with no EXTRA_OUTPUT
			// and imagePath keeps its previous value.
			if (!MediaFileUtil.isSdCardMounted()) {
				Toast.makeText(activity, getString(R.string.InsertSD),
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String name = System.currentTimeMillis() + ".jpg";
				try {
					// This local variable hides the field, so the path reaches the picker only
					// through setImagePath.
					String imagePath = MediaFileUtil.getCachePath(name);
					Uri outputUri = Uri.fromFile(new File(imagePath));
					avatarPicker.setImagePath(imagePath);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				} catch (FileNotFoundException ignore) {
				}
				startActivityForResult(intent, 0);
			}
		}

		/**
		 * 从系统中得到
		 */
		private void pickFromGallery() {
			Intent intent = new Intent();
			// 判断系统版本
			if (Build.VERSION.SDK_INT >= 19) {// 如果版本大于19，是4.4，使用新的intent方式
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// The result comes back as request code 1 and goes to cropPickedImage.
			startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)),
					1);
		}

		/** 获得图片路径 */
		public String getImagePath() {
			return imagePath;
		}

		/** 设置图片路径 */
		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		/** 对话框点击 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				capturePhoto();
				break;
			case 1:
				pickFromGallery();
				break;
			case 2:
				// 使用AlertDialog 知道是否取消头像
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the local headImagePath is emptied; the stored avatar URL
								// stays, so fillUserInfo can still download it on the next visit.
								headImageChanged = false;
								UserInfo userInfo = AppUtils
										.getUserInfo(activity);
								userInfo.setHeadImagePath("");
								AppUtils.saveUserInfo(activity, userInfo);

								headImageView.setImageBitmap(null);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						});
				builder.create().show();
				break;
			default:
				dialog.dismiss();
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 9996 to 9999 are checked first, whatever the request code: 9999 sets the
		// name, 9998 the phone, 9997 QQ and 9996 the address, each only when the "name" extra is
		// non-empty. Other results are handled only when RESULT_OK, by request code: 0 camera, 1
		// gallery, 2 crop.
		if (resultCode == 9997) {
			if (!AppUtils.isEmpty(data.getStringExtra("name"))) {
				qqText.setText(data.getStringExtra("name"));
			}
		} else if (resultCode == 9998) {
			if (!AppUtils.isEmpty(data.getStringExtra("name"))) {
				phoneText.setText(data.getStringExtra("name"));
			}
		} else if (resultCode == 9999) {
			if (!AppUtils.isEmpty(data.getStringExtra("name"))) {
				nameText.setText(data.getStringExtra("name"));
			}
		} else if (resultCode == 9996) {
			if (!AppUtils.isEmpty(data.getStringExtra("name"))) {
				addressText.setText(data.getStringExtra("name"));
			}
		} else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 获得原图路径
				String imagePath = new File(avatarPicker.getImagePath())
						.getAbsolutePath();
				Intent cropIntent = new Intent();
				cropIntent.setAction("com.android.camera.action.CROP");
				cropIntent.setDataAndType(Uri.fromFile(new File(imagePath)),
						"image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
				cropIntent.putExtra("outputX", 240);
				cropIntent.putExtra("outputY", 240);
				cropIntent.putExtra("scale", true);
				cropIntent.putExtra("return-data", true);
				cropIntent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(cropIntent, 2);
				break;
			case 1:
				cropPickedImage(data);
				break;
			case 2:
				// The cropped bitmap from the "data" extra is written over the recorded file as
				// JPEG at quality 100. That file is then size-checked: 0.4 MB uploads and is
				// shown, while 1.5 MB shows FileIsTooBig and keeps the old avatar.
				Bitmap bitmap = null;
				File file = new File(avatarPicker.getImagePath());
				bitmap = (Bitmap) data.getParcelableExtra("data");// data中已经有裁剪过的图片了

				if (bitmap != null) {
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								new FileOutputStream(file));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if (MediaFileUtil.getFileSizeMb(avatarPicker.getImagePath()) <= 1.0f) {
					if (file.exists()) {
						uploadHeadImage(file);
						bitmap = MediaFileUtil.decodeSampledBitmap(file);
					} else {
						AppUtils.showAlert(activity, getString(R.string.WenXinTip),
								getString(R.string.FileIsNotExist));
						bitmap = null;
					}
				} else {
					AppUtils.showAlert(activity, getString(R.string.WenXinTip),
							getString(R.string.FileIsTooBig));
					bitmap = null;
				}
				// headImageChanged is set only when a new avatar was actually shown, which puts
				// the clear option in the next avatar menu.
				if (bitmap != null) {
					headImageView.setImageBitmap(bitmap); // 设置圆角头像
					headImageChanged = true;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private AppSettings configInfo;

	@Override
	public void onClick(View v) {
		// The stored user is read again on each click, so a login made on the login screen counts
		// without restarting this screen.
		UserInfo userInfo = AppUtils.getUserInfo(activity);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_birthday_layout:
			// 出现日历选择框
			
			this.showBirthdayPicker();
			break;
		case R.id.send_btn:
			// The checks run in order: name, then sex, then, only in phone mode 1, a non-empty and
			// valid phone. The first failure shows a toast and stops. Birthday, QQ and address are
			// sent as they are, even when empty.
			String name = nameText.getText().toString();
			String sex = sexText.getText().toString();
			String birthday = birthdayText.getText().toString();
			String phone = phoneText.getText().toString();
			String qq = qqText.getText().toString();
			String address = addressText.getText().toString();
			if (AppUtils.isEmpty(name)) {
				AppUtils.showToast(activity, activity.getString(R.string.userNameNotNull));
				break;
			} else if (AppUtils.isEmpty(sex)) {
				AppUtils.showToast(activity, activity.getString(R.string.usersexNotNull));
				break;
			} else if (configInfo != null && configInfo.getPhoneMode() == 1) {
				if (AppUtils.isEmpty(phone)) {
					AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppPhoneNotNull));
					break;
				}
				if (!AppUtils.isValidPhone(phone)) {
					AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppPhoneNotillegal));
					break;
				}
			}
			submitUserInfo(name, sex, birthday, phone, qq, address);
			break;
		case R.id.user_header_image_layout:
			// A user id of 0 counts as not logged in and opens the login screen with
			// isRegistActivity set to 0.
			if (userInfo.getUserId() == 0 || "".equals(userInfo.getUserId())) {
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			} else {
				// The menu list depends on headImageChanged, but both lists go to avatarPicker,
				// which acts on the index of the chosen item.
				if (headImageChanged) {
					new AlertDialog.Builder(activity).setTitle(getString(R.string.chooseFrom))
							.setItems(R.array.camera_clear, avatarPicker)
							.show();
				} else {
					new AlertDialog.Builder(activity).setTitle(getString(R.string.chooseFrom))
							.setItems(R.array.camera, avatarPicker).show();
				}
			}
			break;
		case R.id.user_sex_layout:
			showSexDialog(activity);
			break;
		case R.id.user_qq_layout:
			// Each edit screen gets the current value under "name" and a label under "type"; the
			// new value comes back through the result-code branches at the top of
			// onActivityResult.
			intent = new Intent(activity, DrabeTroCenterChange.class);
			intent.putExtra("name", qqText.getText().toString());
			intent.putExtra("type", getString(R.string.userqq));
			startActivityForResult(intent, R.id.user_qq);
			break;
		case R.id.user_phone_layout:
			intent = new Intent(activity, DrabeTroChangPhone.class);

			intent.putExtra("name", phoneText.getText().toString());
			intent.putExtra("type", getString(R.string.userphone));
			startActivityForResult(intent, R.id.user_phone);
			break;
		case R.id.user_name_layout:
			intent = new Intent(activity, DrabeTroCenterChange.class);
			intent.putExtra("name", nameText.getText().toString());
			intent.putExtra("type", getString(R.string.userName));
			startActivityForResult(intent, R.id.user_name);
			break;

		case R.id.user_addrass_layout:
			intent = new Intent(activity, DrabeTroCenterChange.class);
			intent.putExtra("name", addressText.getText().toString());
			intent.putExtra("type", getString(R.string.useraddrass));
			startActivityForResult(intent, R.id.user_addrass);
			break;
		case R.id.cancel_btn:
			// Leaves with transition 1 and does not submit the unsaved edits.
			activity.finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		case R.id.exit_layout:
			confirmLogout();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is registered and the activity field assigned before initViews, since
		// initViews and fillUserInfo use it as their Context.
		ActivityRegistry.register(this);
		this.activity = this;

		// 应用主题
		ThemeIconUtils.applyTitleBarTheme(activity);

		initViews();
	}
}
