/*
 * Hosts a form where the user writes a report (title, text, contact details) and attaches pictures
 * and optionally one video, then sends it through DrabeTro.getApiClient().submitBaoliao. The send
 * button validates the form and then either uploads the video first or posts message 1 directly.
 * When the upload ends it posts message 5, which posts message 1. Message 1 submits on a worker
 * thread and posts message 3, which updates the screen. selectedPics always keeps one empty
 * CoverImage at its end as the add cell. selectedIndex, selectedItemImage and photoListener's path
 * carry the chosen cell and file from the picker dialogs into onActivityResult, using request
 * codes 0 to 3.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.CoverImage;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.SubmitResult;
import com.drabetro.mobile.model.UploadResult;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.ServerException;
import com.drabetro.mobile.exception.AuthException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.MediaFileUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.wole56.sdk.Video;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the send, cancel, tab and video preview views in initViews,
 * so one onClick switch on the view id handles all of them.
 */
public class DrabeTroBaoLiao extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	/**
	 * Pictures go in at size() - 1, so the empty CoverImage added in onCreate stays last and is
	 * shown as the cell for adding a picture.
	 */
	private ArrayList<CoverImage> selectedPics = null;
	private PicGridAdapter picAdapter = null;
	private GridView picGridView = null;

	private ImageView videoPreview = null;
	private LinearLayout peopleInfoLayout = null;
	private ImageView selectedItemImage = null;
	private ImageView videoButton = null;

	private EditText titleEdit = null;
	private EditText contentEdit = null;
	private EditText emailEdit = null;
	private EditText nameEdit = null;
	private EditText phoneEdit = null;

	private Button sendButton = null;
	private Activity activity = null;
	/**
	 * Overridden from AppSettings in onCreate. With 10, a picture is accepted while the list,
	 * placeholder included, has at most 10 entries: at 10 entries (9 pictures) one more is added,
	 * giving 10 pictures, and the next one shows HadEnoughImages.
	 */
	private int maxPicCount = 10;
	/**
	 * Compared in megabytes with MediaFileUtil.getFileSizeMb. onCreate turns 0 into 100, and at
	 * submit time pictures above the limit are left out without a message.
	 */
	private int picSizeLimit = 0;
	/**
	 * In megabytes. The send button refuses a video whose size is greater than or equal to this
	 * value.
	 */
	private int videoSizeLimit = 100;
	/**
	 * Only the value 1 requires a stored login with name and email, plus a filled and valid name,
	 * email and phone. Other values check only the format of fields that are filled in.
	 */
	private int contactRequired = 1;
	/**
	 * Grid position that the next picture result or clear action applies to. It is set by a grid
	 * tap and reset to 0 after a successful tab-mode submit.
	 */
	private int selectedIndex = 0;
	/**
	 * An empty string means no video. A non-empty path makes the send button upload the video
	 * before submitting.
	 */
	private String videoPath = "";
	/**
	 * From AppSettings. When it is empty, onCreate hides the video button.
	 */
	private String videoUploadUrl = "";

	private PhotoOptionListener photoListener = null;
	private VideoOptionListener videoListener = null;

	private ProgressBar uploadProgress = null;
	private ProgressBar videoProgress = null;
	private RelativeLayout videoUploadLayout = null;
	private TextView progressText = null;

	/**
	 * Written by the upload callbacks and read when message 1 builds the submission. It is cleared
	 * after a successful submit so the next report does not carry the same video.
	 */
	String uploadedVideoUrl = "";

	// 1: submit, 2: video upload progress, 3: submit finished, 5: video upload finished
	private Handler uiHandler = new Handler() {
		// Every widget change happens here. The worker thread in message 1 and the upload
		// callbacks only post message codes back.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				uploadProgress.setVisibility(View.VISIBLE);
				// The field texts are read here, before the worker starts, and handed to it as
				// final locals. This way the worker never touches the EditText views.
				final String title = titleEdit.getText().toString();
				final String content = contentEdit.getText().toString();
				final String email = emailEdit.getText().toString();
				final String name = nameEdit.getText().toString();
				final String phone = phoneEdit.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Cleared first so that, if submitBaoliao throws, message 3 sees null
							// and does not show an earlier result again.
							submitResult = null;
							List<File> files = new ArrayList<File>();
							int picCount = selectedPics.size();
							// The trailing placeholder has an empty path and is skipped. For
							// example, with picSizeLimit 100, a picture of 150 MB gives 150 - 100
							// = 50 > 0 and is not attached.
							for (int i = 0; i < picCount; i++) {
								if (!AppUtils.isEmpty(selectedPics.get(i).getPath())) {
									if (MediaFileUtil.getFileSizeMb(selectedPics
											.get(i).getPath())
											- picSizeLimit <= 0) {
										files.add(new File(selectedPics.get(i)
												.getPath()));
									}
								}
							}
							submitResult = DrabeTro.getApiClient().submitBaoliao(title,
									content, name, phone, email, files,
									uploadedVideoUrl);
							// Message 3 is sent whether submitBaoliao returns or throws; after an
							// exception submitResult is null, which message 3 shows as a failure.
							AppUtils.sendMessage(uiHandler, 3);
						} catch (AuthException e) {
							e.printStackTrace();
							AppUtils.sendMessage(uiHandler, 3);
						} catch (ApiException e) {
							e.printStackTrace();
							AppUtils.sendMessage(uiHandler, 3);
						} catch (ServerException e) {
							e.printStackTrace();
							AppUtils.sendMessage(uiHandler, 3);
						}
					}
				}).start();
				break;
			case 2:
				// arg1 is the percentage computed in uploadVideo's onLoading.
				videoProgress.setProgress(msg.arg1);
				progressText.setText(activity.getString(R.string.HadDone)
						+ msg.arg1 + "%");
				// The upload overlay closes when a progress message carries exactly 99. The
				// general uploadProgress bar stays until message 3.
				if (msg.arg1 == 99) {
					videoUploadLayout.setVisibility(View.GONE);
				}
				break;
			case 3:
				// Enables the button that the send branch disabled. This runs after both success
				// and failure.
				sendButton.setClickable(true);
				uploadProgress.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
				if (submitResult != null && submitResult.isSuccess()) {
					AppUtils.showToast(activity, submitResult.getMessage());
					uploadedVideoUrl = "";
					// Opened on its own, the activity closes after success. As a tab it stays, so
					// the form is reset instead: title, text, pictures and video are cleared, and
					// the contact fields are kept.
					if (!fromTab) {
						activity.finish();
						ShareNavUtils.applyTransition(activity, 1);
					} else {
						titleEdit.setText("");
						contentEdit.setText("");
						selectedPics.clear();
						selectedIndex = 0;
						// Putting the empty placeholder back restores the one-add-cell state that
						// insertion at size() - 1 depends on.
						selectedPics.add(new CoverImage());
						videoPath = "";
						videoPreview.setImageBitmap(null);
						videoPreview.setBackgroundResource(R.drawable.vedio_loading);
						picAdapter.notifyDataSetChanged();
					}

				} else {
					// With no result, the generic SubmitFailure string is shown. Otherwise the
					// server's own message is shown.
					AppUtils.showToast(activity, submitResult == null ? activity.getString(R.string.SubmitFailure) : submitResult.getMessage());
				}
				break;
			case 5:
				// Message 5 follows both a successful and a failed upload. When no URL was
				// obtained, a toast is shown and message 1 still submits the report without a
				// video.
				if (AppUtils.isEmpty(uploadedVideoUrl)) {
					AppUtils.showToast(activity, "视频上传失败");
					uploadedVideoUrl = "";
				}
				AppUtils.sendMessage(uiHandler, 1);
				break;
			}
		}
	};
	/**
	 * Time in milliseconds of the last back press that showed the exit toast, used by
	 * handleBackPress.
	 */
	private long lastBackTime = 0L;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_baoliao;
	}

	/**
	 * Set from the "isTab" extra. It decides the cancel button's role, how the back key behaves,
	 * whether a successful submit closes the activity, and whether pickers are started through
	 * getParent().
	 */
	boolean fromTab = false;
	/**
	 * Set on the worker thread in message 1 and read on the main thread in message 3.
	 */
	SubmitResult submitResult = null;

	/**
	 * Called from onCreate after activity, the listeners and selectedPics exist; the adapter and
	 * the dialogs set up here use them.
	 */
	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.baoliao_title);
		titleEdit.requestFocus();
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setText(getString(R.string.SubmitBaoliao));
		sendButton.setOnClickListener(this);
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		// Any exception while reading the extra or styling the cancel button is ignored, and the
		// rest of the setup still runs.
		try {
			fromTab = getIntent().getBooleanExtra("isTab", false);
			// As a tab with the sliding menu, the cancel button becomes a menu button. As a tab
			// without it, the button is hidden. Otherwise it is a back button, and the soft
			// keyboard is toggled.
			if (fromTab && AppUtils.isSlidingMenuEnabled()) {
				ThemeIconUtils.setIconText(activity, cancelButton,
						R.string.txicon_leftmenu_btn);
			} else if (fromTab && !AppUtils.isSlidingMenuEnabled()) {
				cancelButton.setVisibility(View.GONE);
			} else {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
								InputMethodManager.HIDE_IMPLICIT_ONLY);
				MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
				layout.setActivity(activity);
				layout.setEditText(titleEdit);
				ThemeIconUtils.setIconText(activity, cancelButton,
						R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
		}

		TextView titleName = (TextView) findViewById(R.id.title_tv);
		// Uses the "titleName" extra when one is given, and the default BaolliaoApp string
		// otherwise.
		String tName = activity.getIntent().getStringExtra("titleName");
		if (AppUtils.isEmpty(tName)) {
			titleName.setText(getString(R.string.BaolliaoApp));
		} else {
			titleName.setText("" + tName);
		}

		uploadProgress = (ProgressBar) findViewById(R.id.progressBar_baoliao_up);

		contentEdit = (EditText) findViewById(R.id.baoliao_content);
		ImageView takePeople = (ImageView) findViewById(R.id.take_people);
		ImageView takePhotos = (ImageView) findViewById(R.id.take_photos);
		videoButton = (ImageView) findViewById(R.id.take_videos);
		takePeople.setOnClickListener(this);
		takePhotos.setOnClickListener(this);
		videoButton.setOnClickListener(this);

		videoUploadLayout = (RelativeLayout) findViewById(R.id.upvideo_layout_show);
		videoProgress = (ProgressBar) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.textShowProgress);

		videoPreview = (ImageView) findViewById(R.id.baoliao_show_vedio);
		videoPreview.setOnClickListener(this);

		picGridView = (GridView) findViewById(R.id.baoliao_pics_gridview);
		picAdapter = new PicGridAdapter(activity);
		picGridView.setAdapter(picAdapter);
		peopleInfoLayout = (LinearLayout) findViewById(R.id.baoliao_people_info_layout);

		// The video preview, the picture grid and the contact panel work as three tabs. The
		// contact panel is shown first.
		videoPreview.setVisibility(View.GONE);
		videoPreview.setOnClickListener(this);
		picGridView.setVisibility(View.GONE);
		peopleInfoLayout.setVisibility(View.VISIBLE);

		emailEdit = (EditText) findViewById(R.id.baoliao_email_et);
		nameEdit = (EditText) findViewById(R.id.baoliao_name_et);
		phoneEdit = (EditText) findViewById(R.id.baoliao_phone_et);

		// Prefills only the contact fields that have stored values. onResume repeats this so
		// details saved while away, for example after logging in, appear.
		UserInfo myInfo = AppUtils.getUserInfo(activity);
		if (!AppUtils.isEmpty(myInfo.getEmail())) {
			emailEdit.setText(myInfo.getEmail());
		}
		if (!AppUtils.isEmpty(myInfo.getName())) {
			nameEdit.setText(myInfo.getName());
		}
		if (!AppUtils.isEmpty(myInfo.getPhone())) {
			phoneEdit.setText(myInfo.getPhone());
		}

		picGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the tapped cell's ImageView and position so that onActivityResult
						// and the clear action know which cell to update.
						selectedItemImage = (ImageView) view
								.findViewById(R.id.baoliao_gridview_item_image);
						selectedIndex = position;
						// A filled cell gets the list that includes the clear entry (index 2 in
						// PhotoOptionListener.onClick). The empty add cell gets only camera and
						// gallery.
						if (!AppUtils.isEmpty(selectedPics.get(position).getPath())) {
							new AlertDialog.Builder(activity)
									.setTitle(
											activity.getString(R.string.chooseFrom))
									.setItems(R.array.camera_clear,
											photoListener).show();
						} else {
							new AlertDialog.Builder(activity)
									.setTitle(
											activity.getString(R.string.chooseFrom))
									.setItems(R.array.camera, photoListener)
									.show();
						}
					}
				});
	}

	/**
	 * Posts the video file as multipart POST field "f_video" to url. Progress is reported through
	 * message 2, and both onFailure and onSuccess end with message 5. The resulting URL is left in
	 * uploadedVideoUrl.
	 */
	public void uploadVideo(final String videoFile, final String url,
			final String title) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("f_video", new File(videoFile));
				params.addBodyParameter("apikey",
						"YOUR_API_KEY");
				HttpUtils client = new HttpUtils();
				client.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								AppUtils.log(error.getExceptionCode() + ":" + msg);
								uploadedVideoUrl = "";
								AppUtils.sendMessage(uiHandler, 5);
							}

							@Override
							public void onLoading(long count, long current,
									boolean isUploading) {
								if (isUploading) {
									// The multiplication is done in long before dividing, and only
									// the result is cast. For example, current 512 of count 2048
									// gives 100 * 512 / 2048 = 25.
									int progress = (int) (100 * current / count);
									Message msg = new Message();
									msg.what = 2;
									msg.arg1 = progress;
									uiHandler.sendMessage(msg);
									AppUtils.log("upload: " + current + "/"
											+ count);
								} else {
									// isUploading false covers receiving the reply, which is only
									// logged.
									AppUtils.log("reply: " + current + "/" + count);
								}
							}

							@Override
							public void onStart() {
								AppUtils.log("conn...");
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								AppUtils.log("reply: " + info.result);
								// Reset before parsing, so a reply that fails to parse or has
								// state false leaves it empty, and message 5 reports that as a
								// failure.
								uploadedVideoUrl = "";
								try {
									AppUtils.log(info.result.toString());
									JSONObject json = new JSONObject(info.result);
									// getBoolean throws JSONException when "state" is missing or
									// not a boolean. That exception is caught above, so the URL
									// stays empty.
									if (json.getBoolean("state")) {
										UploadResult data = new UploadResult(
												json);
										uploadedVideoUrl = data.getVideoUrl();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (DataException e) {
									e.printStackTrace();
								}
								AppUtils.sendMessage(uiHandler, 5);
							}
						});
			}
		}).start();
	}

	public void handleBackPress() {
		// Two presses within 2000 ms close the activity. For example, a press at 10000 shows the
		// toast and stores 10000. A press at 11500 (a gap of 1500) finishes. A press at 12500
		// instead (a gap of 2500) shows the toast again and restarts the timer.
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			AppUtils.showToast(activity, activity.getString(R.string.AgainToExit));
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bm = null;
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case 0:
				try {
					// For the camera, the path is the one takePhoto stored in photoListener when
					// it set EXTRA_OUTPUT. The result Intent is not read here.
					bm = MediaFileUtil.getImageThumbnail(activity,
							photoListener.getPath());
					CoverImage image = new CoverImage();
					image.setPath(photoListener.getPath());
					if (selectedPics.size() < maxPicCount) {
						// Inserted before the trailing placeholder, so the add cell stays last.
						selectedPics.add(selectedPics.size() - 1, image);
					} else if (selectedPics.size() == maxPicCount) {
						selectedPics.add(selectedPics.size() - 1, image);
					} else {
						AppUtils.showToast(activity,
								activity.getString(R.string.HadEnoughImages));
					}
					picAdapter.notifyDataSetChanged();
					// If MediaFileUtil.getImageThumbnail gives nothing, the picture is decoded
					// from the file instead.
					if (AppUtils.isNull(bm)) {
						bm = MediaFileUtil.decodeSampledBitmap(new File(
								photoListener.getPath()));
					}
				} catch (Exception e) {
				}
				if (bm != null) {
					// An 80 x 60 copy goes into the cell chosen before the dialog opened.
					bm = Bitmap.createScaledBitmap(bm, 80, 60, true);
					selectedItemImage.setImageBitmap(bm);
				}
				break;
			case 1:
				// loadPickedImage also inserts the picture into selectedPics and refreshes the
				// grid.
				bm = loadPickedImage(data);
				if (bm != null) {
					bm = Bitmap.createScaledBitmap(bm, 80, 60, true);
					selectedItemImage.setImageBitmap(bm);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					// Video.getFilePath turns the content URI returned by the camera into a file
					// path.
					videoPath = Video.getFilePath(activity, uri);
					if (!AppUtils.isEmpty(videoPath)) {
						// The MICRO_KIND thumbnail is scaled to the preview's current width and
						// height.
						bm = ThumbnailUtils.createVideoThumbnail(videoPath,
								Thumbnails.MICRO_KIND);
						if (bm != null) {
							bm = Bitmap.createScaledBitmap(bm,
									videoPreview.getWidth(),
									videoPreview.getHeight(), true);
							videoPreview.setImageBitmap(bm);
						}
					}
				}
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					// From API 19 the chooser uses ACTION_OPEN_DOCUMENT, whose URIs go through
					// AppUtils.getPathFromUri. Earlier versions use the same Video.getFilePath
					// helper as case 2.
					if (Build.VERSION.SDK_INT >= 19) {
						Uri uri = data.getData();
						if (uri != null) {
							videoPath = AppUtils.getPathFromUri(uri, activity);
						}
					} else {
						Uri uri = data.getData();
						videoPath = Video.getFilePath(activity, uri);
					}
					if (!AppUtils.isEmpty(videoPath) && AppUtils.isVideoFile(videoPath)) {
						bm = MediaFileUtil.getVideoThumbnail(activity,
								videoPath);
						if (bm != null) {
							bm = Bitmap.createScaledBitmap(bm,
									videoPreview.getWidth(),
									videoPreview.getHeight(), true);
							videoPreview.setImageBitmap(bm);
						}
					}

				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves the picked URI to a path and inserts it before the placeholder, then builds a
	 * thumbnail, falling back to a full decode. Any exception is swallowed, so the result is the
	 * bitmap or null.
	 */
	private Bitmap loadPickedImage(Intent data) {
		Bitmap bm = null;
		String imageFilePath = "";
		try {
			Uri uri = data.getData();
			if (uri != null) {
				imageFilePath = AppUtils.getPathFromUri(uri, this.activity);
			}
			CoverImage image = new CoverImage();
			image.setPath(imageFilePath);
			if (selectedPics.size() < maxPicCount) {
				selectedPics.add(selectedPics.size() - 1, image);
			} else if (selectedPics.size() == maxPicCount) {
				selectedPics.add(selectedPics.size() - 1, image);
			} else {
				AppUtils.showToast(this.activity,
						this.activity.getString(R.string.HadEnoughImages));
			}
			this.picAdapter.notifyDataSetChanged();
			try {
				bm = MediaFileUtil.getImageThumbnail(this.activity,
						imageFilePath);
				if (AppUtils.isNull(bm))
					bm = MediaFileUtil.decodeSampledBitmap(new File(
							imageFilePath));
			} catch (Exception e) {
			}

			// The path is recorded only when a bitmap could be built.
			if (bm != null)
				this.photoListener.setPath(imageFilePath);
		} catch (Exception e) {
		}
		return bm;
	}

	@Override
	public void onClick(View v) {
		// Each tab click hides the keyboard first, and then shows exactly one of the video
		// preview, the grid and the contact panel.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.take_photos:
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			videoPreview.setVisibility(View.GONE);
			picGridView.setVisibility(View.VISIBLE);
			peopleInfoLayout.setVisibility(View.GONE);
			// Builds a new cell view for selectedIndex through the adapter instead of reading one
			// from the grid, and takes its image view as the target for the picked picture.
			View view = picAdapter.getView(selectedIndex, null, null);
			selectedItemImage = (ImageView) view
					.findViewById(R.id.baoliao_gridview_item_image);
			if (!AppUtils.isEmpty(selectedPics.get(selectedIndex).getPath())) {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.chooseFrom))
						.setItems(R.array.camera_clear, photoListener).show();
			} else {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.chooseFrom))
						.setItems(R.array.camera, photoListener).show();
			}
			break;
		case R.id.take_videos:
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			videoPreview.setVisibility(View.VISIBLE);
			picGridView.setVisibility(View.GONE);
			peopleInfoLayout.setVisibility(View.GONE);
			// Once a video is chosen, the dialog includes the clear entry (index 2 in
			// VideoOptionListener.onClick).
			if (!AppUtils.isEmpty(videoPath)) {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.chooseFrom))
						.setItems(R.array.camera_video_clear, videoListener)
						.show();
			} else {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.chooseFrom))
						.setItems(R.array.camera_video, videoListener).show();
			}
			break;
		case R.id.take_people:
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			videoPreview.setVisibility(View.GONE);
			picGridView.setVisibility(View.GONE);
			peopleInfoLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.baoliao_show_vedio:
			if (!AppUtils.isEmpty(videoPath)) {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.chooseFrom))
						.setItems(R.array.camera_video_clear, videoListener)
						.show();
			} else {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.chooseFrom))
						.setItems(R.array.camera_video, videoListener).show();
			}

			break;
		case R.id.cancel_btn:
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			// As a tab with the sliding menu, cancel opens or closes the menu. Otherwise it closes
			// the activity.
			if (fromTab && AppUtils.isSlidingMenuEnabled()) {
				DrabeTro.getSlidingMenu().toggle();
			} else {
				activity.finish();
				ShareNavUtils.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			// Without a network connection nothing is validated or sent.
			if (!AppUtils.isNetworkAvailable(activity)) {
				AppUtils.showToast(activity, R.string.net_isnot_response);
				return;
			}
			// Switches back to the contact panel so that the fields given focus by the checks
			// below are visible.
			videoPreview.setVisibility(View.GONE);
			picGridView.setVisibility(View.GONE);
			peopleInfoLayout.setVisibility(View.VISIBLE);
			final String title = titleEdit.getText().toString();
			final String content = contentEdit.getText().toString();
			String email = emailEdit.getText().toString();
			String name = nameEdit.getText().toString();
			String phone = phoneEdit.getText().toString();
			// Checks run in a fixed order: title, content, the contactRequired rules, email and
			// phone format, then a name when both phone and email are given. The first failure
			// shows a toast and stops.
			if (AppUtils.isEmpty(title)) {
				titleEdit.requestFocus();
				AppUtils.showToast(activity,
						activity.getString(R.string.BaolliaoAppTitleNotNull));
				return;
			}
			if (AppUtils.isEmpty(content)) {
				contentEdit.requestFocus();
				AppUtils.showToast(activity,
						activity.getString(R.string.BaolliaoAppContentNotNull));
				return;
			}
			if (contactRequired == 1) {
				UserInfo myInfo = AppUtils.getUserInfo(activity);
				// 当前没有联系方式，又没有登陆的情况下不能提交爆料信息
				if (AppUtils.isEmpty(myInfo.getName()) || AppUtils.isEmpty(myInfo.getEmail())) {
					nameEdit.requestFocus();
					AppUtils.showToast(
							activity,
							activity.getString(R.string.BaolliaoAppNameNotNull));
					// 需要跳转的登陆
					Intent intent = new Intent();
					intent.setClass(activity, DrabeTroLoginActivity.class);
					intent.putExtra("isRegistActivity", 0);
					activity.startActivity(intent);
					ShareNavUtils.applyTransition(activity, 0);
					break;
				} else if (AppUtils.isEmpty(name)) {
					nameEdit.requestFocus();
					AppUtils.showToast(
							activity,
							activity.getString(R.string.BaolliaoAppNameNotNull));
					break;
				} else if (AppUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
					emailEdit.requestFocus();
					AppUtils.showToast(activity,
							activity.getString(R.string.userEmailNotNull));
					break;
				} else if (AppUtils.isEmpty(phone) || !AppUtils.isValidPhone(phone)) {
					phoneEdit.requestFocus();
					AppUtils.showToast(activity, activity
							.getString(R.string.BaolliaoAppPhoneNotillegal));
					break;
				}
			}
			// These format checks run whatever contactRequired is, so a field may be empty but not
			// malformed.
			if (!AppUtils.isEmpty(email) && !AppUtils.isValidEmail(email)) {
				emailEdit.requestFocus();
				AppUtils.showToast(activity,
						activity.getString(R.string.userEmailNotIllegal));
				return;
			}
			if (!AppUtils.isEmpty(phone) && !AppUtils.isValidPhone(phone)) {
				phoneEdit.requestFocus();
				AppUtils.showToast(activity,
						activity.getString(R.string.BaolliaoAppPhoneNotillegal));
				return;
			}
			// For example, a filled phone and email with an empty name is refused. A phone alone
			// with no name passes.
			if (!AppUtils.isEmpty(phone) && !AppUtils.isEmpty(email) && AppUtils.isEmpty(name)) {
				nameEdit.requestFocus();
				AppUtils.showToast(activity,
						activity.getString(R.string.BaolliaoAppNameNotNull));
				return;
			}

			if (!AppUtils.isEmpty(videoPath)) {
				// With the default limit of 100, a file measured at 100 MB is already refused.
				if (MediaFileUtil.getFileSizeMb(videoPath) >= videoSizeLimit) {
					videoPreview.requestFocus();
					AppUtils.showToast(activity,
							activity.getString(R.string.VideoCantBigger) + videoSizeLimit + "M");
					return;
				}
				// Disabled until message 3, so a second tap cannot start a second upload.
				sendButton.setClickable(false);
				uploadProgress.setVisibility(View.VISIBLE);
				videoUploadLayout.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// uploadVideo starts its own thread, so this outer thread only hands the
						// call on.
						uploadVideo(videoPath, videoUploadUrl, title);
					}
				}).start();
			} else {
				// Disabled until message 3 as well, so a second tap does not send the report again.
				sendButton.setClickable(false);
				AppUtils.sendMessage(uiHandler, 1);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		this.activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		if (this.photoListener == null)
			this.photoListener = new PhotoOptionListener();
		if (this.videoListener == null)
			this.videoListener = new VideoOptionListener();
		selectedPics = new ArrayList<CoverImage>();
		selectedPics.add(new CoverImage());
		AppSettings settings = AppUtils.getAppSettings(activity);
		if (!AppUtils.isNull(settings)) {
			this.maxPicCount = settings.getMaxPicCount();
			this.videoSizeLimit = settings.getVideoSizeLimit();
			this.picSizeLimit = settings.getPicSizeLimit();
			this.contactRequired = settings.getContactRequired();
			this.videoUploadUrl = settings.getVideoUploadUrl();
		}
		// A missing or zero limit from settings becomes 100 MB.
		if (picSizeLimit == 0) {
			picSizeLimit = 100;
		}
		initViews();
		if (AppUtils.isEmpty(videoUploadUrl)) {
			videoButton.setVisibility(View.GONE);
		} else {
			videoButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. As a tab it needs a double press; otherwise it closes
		// the activity with the same transition as cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromTab) {
				handleBackPress();
			} else {
				activity.finish();
				ShareNavUtils.applyTransition(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the activity leaves the screen.
		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Only fields with a stored value are overwritten, so text the user typed remains when
		// nothing is stored.
		UserInfo myInfo = AppUtils.getUserInfo(activity);
		if (!AppUtils.isEmpty(myInfo.getEmail())) {
			emailEdit.setText(myInfo.getEmail());
		}
		if (!AppUtils.isEmpty(myInfo.getName())) {
			nameEdit.setText(myInfo.getName());
		}
		if (!AppUtils.isEmpty(myInfo.getPhone())) {
			phoneEdit.setText(myInfo.getPhone());
		}
		super.onResume();
	}

	/**
	 * Handles the picture dialog. It also holds the path of the last camera or picked picture
	 * between the dialog and onActivityResult.
	 */
	private class PhotoOptionListener implements DialogInterface.OnClickListener {
		private String path = "";

		private PhotoOptionListener() {
		}

		private void takePhoto() {
			if (!MediaFileUtil.isSdCardMounted()) {
				AppUtils.showToast(activity, activity.getString(R.string.InsertSD));
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is the current time in milliseconds with ".jpg".
			String imgFileName = System.currentTimeMillis() + ".jpg";
			try {
				String imgFilePath = MediaFileUtil.getCachePath(imgFileName);
				Uri uri = Uri.fromFile(new File(imgFilePath));
				// The path is stored even if the output extra is not set because getCachePath
				// threw.
				photoListener.setPath(imgFilePath);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			} catch (FileNotFoundException e) {
			}
			if (fromTab) {
				// As a tab, the request is started through the parent activity, still with request
				// code 0.
				getParent().startActivityForResult(intent, 0);
			} else {
				startActivityForResult(intent, 0);
			}
		}

		private void pickPhoto() {
			Intent intent = new Intent();
			// Chooses the document picker from API 19 and GET_CONTENT before it, always limited to
			// openable images.
			if (Build.VERSION.SDK_INT >= 19) { // Android 4.4
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			if (fromTab) {
				getParent().startActivityForResult(Intent.createChooser(intent,
						activity.getString(R.string.ChoosePhoto)), 1);
			} else {
				startActivityForResult(Intent.createChooser(intent,
						activity.getString(R.string.ChoosePhoto)), 1);
			}
		}

		public String getPath() {
			return this.path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		@Override
		public void onClick(DialogInterface dialog, int index) {
			// Index 0 is the camera (if available), 1 the gallery, and 2 clearing after
			// confirmation. Any other index dismisses the dialog.
			switch (index) {
			case 0:
				if (AppUtils.isCameraAvailable(activity)) {
					takePhoto();
				} else {
					AppUtils.showToast(activity,
							activity.getString(R.string.msg_check_camera));
				}
				break;
			case 1:
				pickPhoto();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity
						.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(
						activity.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Clearing blanks the cell, empties its path and removes the
								// entry, so the later pictures move down one position.
								selectedItemImage
										.setBackgroundResource(R.drawable.no_img);
								selectedPics.get(selectedIndex).setPath("");
								selectedPics.remove(selectedIndex);
								picAdapter.notifyDataSetChanged();
							}
						});
				builder.setNegativeButton(
						activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				builder.create().show();
				break;
			default:
				dialog.dismiss();
			}
		}
	}

	/**
	 * Shows selectedPics directly: the count includes the placeholder, and item ids are positions.
	 */
	private class PicGridAdapter extends BaseAdapter {
		private Activity activity;

		public PicGridAdapter(Activity activity) {
			this.activity = activity;
		}

		public CoverImage getItemAt(int position) {
			return selectedPics.get(position);
		}

		@Override
		public int getCount() {
			return selectedPics.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused, so each refresh
			// decodes every picture again.
			CoverImage image = selectedPics.get(position);

			View cv = LayoutInflater.from(activity).inflate(
					R.layout.activity_app_baoliao_gridview_item, null);
			ImageView gridviewItemsImage = (ImageView) cv
					.findViewById(R.id.baoliao_gridview_item_image);
			ImageView picChooseIcon = (ImageView) cv
					.findViewById(R.id.baliao_pic_choose);
			// The choose icon marks filled cells. The placeholder shows none.
			if (!AppUtils.isEmpty(image.getPath())) {
				picChooseIcon.setVisibility(View.VISIBLE);
				Bitmap b = MediaFileUtil.decodeSampledBitmap(new File(image
						.getPath()));
				// null when the file is no picture that decodes: the cell stays without one
				if (b != null) {
					b = Bitmap.createScaledBitmap(b, 80, 60, true);
					gridviewItemsImage.setImageBitmap(b);
				}
			} else {
				picChooseIcon.setVisibility(View.GONE);
			}

			return cv;
		}
	}

	/**
	 * Same index mapping as PhotoOptionListener, with request code 2 for recording and 3 for
	 * picking.
	 */
	private class VideoOptionListener implements DialogInterface.OnClickListener {
		private VideoOptionListener() {
		}

		private void recordVideo() {
			if (!MediaFileUtil.isSdCardMounted()) {
				AppUtils.showToast(activity, activity.getString(R.string.InsertSD));
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100);
			if (fromTab) {
				getParent().startActivityForResult(intent, 2);
			} else {
				startActivityForResult(intent, 2);
			}
		}

		private void pickVideo() {
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT >= 19) { // Android 4.4
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Limits the chooser to openable video files.
			intent.setType("video/*");
			if (fromTab) {
				getParent().startActivityForResult(Intent.createChooser(intent,
						activity.getString(R.string.ChooseVideo)), 3);
			} else {
				startActivityForResult(Intent.createChooser(intent,
						activity.getString(R.string.ChooseVideo)), 3);
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int index) {
			switch (index) {
			case 0:
				if (AppUtils.isCameraAvailable(activity)) {
					recordVideo();
				} else {
					AppUtils.showToast(activity,
							activity.getString(R.string.msg_check_camera));
				}
				break;
			case 1:
				pickVideo();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity
						.getString(R.string.SureToClearVideo));
				builder.setPositiveButton(
						activity.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// With videoPath empty, the send button submits directly without
								// an upload.
								videoPath = "";
								videoPreview.setImageBitmap(null);
								videoPreview
										.setBackgroundResource(R.drawable.vedio_loading);
							}
						});
				builder.setNegativeButton(
						activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				builder.create().show();
				break;
			default:
				dialog.dismiss();
			}
		}
	}

	
}
