/*
 * Plays one video item and shows its detail screen, with a title, a source and time line, a
 * description, and comment, favorite and share actions. onCreate reads the intent extras, binds
 * the views and the share popup, then refreshFavoriteState sets the favorite icon, starts the
 * detail load (a network thread or a stored offline JSON record) and prepares the player. Results
 * reach the UI thread as handler messages: 0 is a load error, 1 shows the detail and starts
 * playback, 2 is a missing-id toast, 3 is a once-a-second progress tick and 4 toggles the
 * controls. The playback position is kept in the "data" preferences under "item", saved on pause
 * and restored on restart.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comment.DrabeTroCyComment;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.model.FavoriteRecord;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.OfflineArticle;
import com.drabetro.mobile.model.VideoDetail;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.DensityUtil;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.FullScreenVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class DrabeTroVideosDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * current context
	 */
	private Activity activity;
	/**
	 * Starts as an empty VideoDetail from initData, so reads before the load finishes do not hit
	 * null. It is replaced by DetailLoadThread on its own thread, or by the offline branch of
	 * loadDetailData, before message 1 makes showDetail read it.
	 */
	private VideoDetail videoDetail;
	/**
	 * Captured in initData; its widthPixels sizes the share popup, so initData must run before
	 * initSharePopup.
	 */
	private DisplayMetrics dm;
	/**
	 * One Toast reused for every short notice: callers set its text and then show it, so a new
	 * notice replaces the old one instead of queuing another toast.
	 */
	Toast toast;
	/**
	 * Taken from the "offlilne" intent extra; when no network is available, only a true value lets
	 * loadDetailData read the stored article.
	 */
	private boolean offline = false;
	/**
	 * 0 means no item: refreshFavoriteState then posts message 2 instead of loading, and the
	 * comment, favorite and share actions show a "can't be used" toast.
	 */
	private int contentId = 0;
	/**
	 * Set in showDetail from the detail's video URL and reused by retryPlay to reload the same
	 * stream.
	 */
	private String videoPath = "";
	/**
	 * Tracks full screen. The zoom button and the back key read it to decide between entering and
	 * leaving full screen.
	 */
	private boolean isLandscape = false;
	private TextView fromTitleView;
	private TextView titleView;

	/**
	 * Created in initPlayer, scheduled in startProgressTimer and cancelled in onDestroy, so no
	 * ticks reach the handler after destruction.
	 */
	private Timer progressTimer;
	/**
	 * Pixel screen size. screenWidth scales swipe seeking, so one full-width drag spans the whole
	 * duration. onConfigurationChanged swaps the two DensityUtil sources in landscape.
	 */
	private float screenHeight;
	private float screenWidth;

	/**
	 * Integer copy of the ACTION_DOWN point. Unlike the float reference inside the listener, it is
	 * not moved during the drag, so ACTION_UP can measure the whole gesture's travel.
	 */
	private int touchDownXInt;
	private int touchDownYInt;

	/**
	 * 18 dp in pixels, set in initPlayer; movement on an axis at or below it counts as no movement
	 * on that axis.
	 */
	private int touchSlop;

	/**
	 * The item passed in as "mDrabeTroItemBase"; the favorite action builds its FavoriteRecord
	 * from it.
	 */
	DrabeTroItemBase drabeTroItem = new DrabeTroItemBase();
	
	// share popup window
	private View sharePopupView;
	/**
	 * Built in initSharePopup; the comment, back and favorite actions dismiss it first if it is
	 * showing.
	 */
	private PopupWindow sharePopup;
	private LayoutInflater inflater;

	private ImageView collectButton;
	private LinearLayout titleLayout;
	private LinearLayout bottomToolLayout;
	private View bottomToolView;
	private TextView favoriteButton;
	private TextView commentCountView;
	private TextView descriptionView;
	private ScrollView descScrollView;
	
	/**
	 * Formats a millisecond position through a Date with the mm:ss pattern. The hour field is not
	 * in the pattern, so only minutes within the hour and seconds appear.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
	    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
	    return formatter.format(new Date(time));
	}

	/**
	 * The drag distance becomes a time offset in proportion to screen width. For example, on a
	 * 1080 px wide screen with a 60,000 ms video, a 108 px drag moves back 6,000 ms. The seek bar
	 * is then set as a percentage of the duration.
	 */
	private void seekBackward(float distance) {
		int time = videoView.getCurrentPosition() - (int) (distance / screenWidth * videoView.getDuration());
		videoView.seekTo(time);
		seekBar.setProgress(time * 100 / videoView.getDuration());
		playTimeView.setText(formatTime(time));
	}
	
	/**
	 * Mirror of seekBackward. At 10,000 ms in a 60,000 ms video on a 1080 px screen, a 216 px drag
	 * seeks to 22,000 ms and sets the bar to 36.
	 */
	private void seekForward(float distance) {
		int time = videoView.getCurrentPosition() + (int) (distance / screenWidth * videoView.getDuration());
		videoView.seekTo(time);
		seekBar.setProgress(time * 100 / videoView.getDuration());
		playTimeView.setText(formatTime(time));
	}

	// set gesture detector
	private View.OnTouchListener gestureListener = new View.OnTouchListener() {
		private float touchDownX;
		private float touchDownY;
		
		// Cleared at ACTION_UP when the gesture travelled beyond the slop, and reset to true after
		// every ACTION_UP, so each gesture starts as a possible tap.
		private boolean isTapPending = true;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			
			switch (event.getAction()) {
			// Stores both the moving float reference and the fixed int origin. Returning true
			// keeps the rest of this gesture's events coming to this listener.
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				touchDownY = y;
				touchDownXInt = (int) x;
				touchDownYInt = (int) y;
				return true;
				
			case MotionEvent.ACTION_MOVE:
				// Deltas are measured from the last handled step, not from the down point, because
				// the reference moves forward after each step; each step therefore seeks only the
				// newly dragged distance.
				float deltaX = x - touchDownX;
				float deltaY = y - touchDownY;
				float absDeltaX = Math.abs(deltaX);
				float absDeltaY = Math.abs(deltaY);

				// only a mainly horizontal swipe seeks
				boolean isVertical = false;
	
				// With a 36 px slop: dx 50 and dy 40 is horizontal and seeks, dx 20 and dy 50 is
				// vertical and does not seek, and dx 50 and dy 10 seeks. dx 20 and dy 20 breaks
				// out without moving the reference, so movement builds up until one axis passes
				// the slop.
				if (absDeltaX > touchSlop && absDeltaY > touchSlop) {
					if (absDeltaX < absDeltaY) {
						isVertical = true;
					}
				} else if (absDeltaX < touchSlop && absDeltaY > touchSlop) {
					isVertical = true;
				} else if (!(absDeltaX > touchSlop && absDeltaY < touchSlop)) {
					break;
				}
	
				if (!isVertical) {
					if (deltaX > 0) {
						seekForward(absDeltaX);
					} else if (deltaX < 0) {
						seekBackward(absDeltaX);
					}
				}

				// The reference also moves after a vertical step, so a later horizontal step does
				// not include earlier vertical travel.
				touchDownX = x;
				touchDownY = y;
				return true;
				
			case MotionEvent.ACTION_UP:
				// Travel is measured from the fixed int origin. A drag that went out and came back
				// within the slop still counts as a tap.
				if (Math.abs(x - touchDownXInt) > touchSlop || Math.abs(y - touchDownYInt) > touchSlop)
					this.isTapPending = false;
				
				touchDownX = 0;
				touchDownY = 0;
				touchDownXInt = 0;
				
				// isPrepared is false after showLoadError, so a tap on a failed video does not
				// bring up the controls.
				if (this.isTapPending && isPrepared) {
					toggleControls();
				}
				this.isTapPending = true;
				return true;
				
			}

			// Any other action, such as a cancel, is consumed without effect.
			return true;
		}
	};
	
	/**
	 * Shows the spinner, gives the URL to the video view and installs the listeners again on each
	 * call. Errors are reported as handler message 0, which runs showLoadError.
	 */
	private void playVideo(final String videoUrl, final boolean needPlay) {
		showLoading();
		videoView.setVideoPath(videoUrl);
		videoView.requestFocus();
		videoView
				.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						AppUtils.log("" + (what + extra));
						AppUtils.sendMessage(handler, 0);
						return false;
					}

				});
		videoView
				.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						hideLoading();
						// A prepared stream with zero duration is treated as a failed load.
						// isPrepared is then left unchanged, so tap toggling stays as it was.
						if (videoView.getDuration() == 0) {
							showLoadError();
						} else {
							// needPlay chooses between starting playback at once and showing the
							// overlay play button for the user to press.
							if (needPlay) {
								hidePlayButton();
								startPlayback();
							} else {
								showPlayButton();
							}
							isPrepared = true;
						}
					}

				});
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion resets the time label and the bar to the start and shows the
						// overlay play button; the icon set afterwards is the one left visible.
						playButton.setImageResource(R.drawable.video_btn_down);
						playTimeView.setText("00:00");
						seekBar.setProgress(0);
						showPlayButton();
						
						playButton.setImageResource(R.drawable.video_btn_on);
						hideLoading();
					}

				});
		videoView.setOnTouchListener(gestureListener);
	}
	
	/**
	 * Besides setting the favorite icon from FavDBHelper, this starts the detail load, or posts
	 * message 2 when contentId is 0, and then runs initPlayer. Handler messages run on the main
	 * thread only after onCreate returns, so initPlayer has finished before message 1 starts
	 * playback and the timer.
	 */
	private void refreshFavoriteState() {
		FavDBHelper fdb = new FavDBHelper(activity);
		if (fdb.exists(contentId)) {
			ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
		} else {
			ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
		}
		fdb.close();

		if (contentId != 0) {
			loadDetailData();
		} else {
			AppUtils.sendMessage(handler, 2);
		}
		
		initPlayer();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos_detail;
	}

	// volume and menu keys are swallowed
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		// Volume and menu keys return false without reaching super, so they have no effect on this
		// screen.
		return false;
	}

	@Override
	public void onClick(View v) {
		// The intent that opened this screen is reused for the comment and share launches, so its
		// existing extras, such as contentid, go along with the new ones.
		Intent intent = getIntent();
		String sharecontent = " ";
		try {
			String temp = videoDetail.getTitle() + "###"
					+ videoDetail.getShareUrl() + "###"
					+ videoDetail.getDescription();
			// The share text is only the description. If reading it throws, the text stays a
			// single space.
			sharecontent = videoDetail.getDescription();
		} catch (Exception e) {
		}
		switch (v.getId()) {
		case R.id.tool_comment_imgBtn:
		case R.id.newsdetail_top_commentnum:
		case R.id.newsdetail_bottom_operation_write_layout:
			if (sharePopup.isShowing()) sharePopup.dismiss();
			// The comment, favorite and share actions all need a non-zero contentId and a
			// non-empty detail.
			if (contentId == 0 || AppUtils.isEmpty(videoDetail)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			} else {
				AppSettings setting = AppUtils.getAppSettings(activity);
				// Commenting needs the item to allow it, the app settings to enable it and a
				// non-zero topic id. Any of these at 0 shows an alert and returns before the
				// launch.
				if (videoDetail.getAllowComment() == 0 || setting.getCommentEnabled() == 0 || videoDetail.getTopicId() == 0) {
					AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.CantComment));
					return;
				}
				
				// A non-empty Cy app id routes to DrabeTroCyComment. Otherwise the built-in comment
				// screen is used.
				if (!AppUtils.isEmpty(setting.getCyAppId())) {
					intent.setClass(activity, DrabeTroCyComment.class);
				} else {
					intent.setClass(activity, DrabeTroComment.class);
				}

				intent.putExtra("title", videoDetail.getTitle());
				intent.putExtra("topicid", videoDetail.getTopicId());
				activity.startActivity(intent);
				// Transition code 0 is used when opening a screen and 1 when leaving one.
				ShareNavUtils.applyTransition(activity, 0);	
			}
			break;
		case R.id.tool_back_imgBtn:
		case R.id.newsdetail_top_back:
			if (sharePopup.isShowing()) sharePopup.dismiss();
			finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;
		case R.id.tool_favorite_imgBtn:
		case R.id.newsdetail_bottom_operation_collect:
			if (sharePopup.isShowing()) sharePopup.dismiss();

			if (contentId == 0 || AppUtils.isEmpty(videoDetail)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				return;
			} else {
				// The favorite record is type 4, keyed by contentId and built from the passed
				// item.
				FavoriteRecord record = new FavoriteRecord(drabeTroItem);
				record.setContentId(contentId);
				record.setType(4);
				
				try {
					// The timestamp is in seconds, as DateUtil.formatTime receives it. A
					// formatting failure leaves the record without a create time.
					long createTime = System.currentTimeMillis() / 1000L;
					String date = DateUtil.formatTime(String.valueOf(createTime));
					record.setTime(date);
				} catch (Exception e) {}
				
				// Toggles the favorite: an existing record is deleted and the icons show "not
				// favorited", otherwise the record is inserted. The toast text and icons change
				// only when the delete or insert succeeds.
				FavDBHelper db = new FavDBHelper(activity);
				if (db.exists(contentId)) {
					if (db.delete(contentId)) {
						
						toast.setText(R.string.UnFav);
						ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
						collectButton.setBackgroundResource(R.drawable.second_un_fav);
					}
				} else {
					if (db.insert(record)) {
						
						toast.setText(R.string.ToFav);
						ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
						collectButton.setBackgroundResource(R.drawable.second_fav);
					}
				}
				db.close();
			}
			toast.show();
			break;
		case R.id.tool_free_imgBtn:
		case R.id.newsdetail_bottom_operation_share:
			if (contentId == 0 || AppUtils.isEmpty(videoDetail)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				return;
			}
			// The system share sheet gets the description, share URL, thumbnail and title.
			AppUtils.showShare(activity, false, null, sharecontent, videoDetail.getShareUrl(), videoDetail.getThumbUrl(), videoDetail.getTitle());
			break;
		case R.id.playvideo:
			// The overlay play button toggles the controls, then reloads or resumes through
			// retryPlay.
			if (videoPath == null) {
				toast.setText(getString(R.string.videoisnull));
				toast.show();
			} else {
				toggleControls();
				retryPlay();
			}
			break;
		case R.id.viewzoom:
			// The zoom button switches between full screen and the portrait layout.
			if (isLandscape) {
				exitFullScreen();
			} else {
				enterFullScreen();
			}
			break;
		case R.id.play_btn:
			// Pause and resume in place. The video_btn_down icon marks a paused video and
			// video_btn_on a playing one.
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setImageResource(R.drawable.video_btn_down);
			} else {
				videoView.start();
				playButton.setImageResource(R.drawable.video_btn_on);
			}
			break;

			// share sina
		case R.id.share_sina_btn:
			// Opens DrabeTroShare with a share-type string and the share text as its default
			// content.
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", sharecontent);
			activity.startActivity(intent);
			sharePopup.dismiss();
			break;
			// share qq
		case R.id.share_qq_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", sharecontent);
			activity.startActivity(intent);
			sharePopup.dismiss();
			break;
			// share sms
		case R.id.share_sms_btn:
			sharePopup.dismiss();
			// Opens an SMS composer with the share text. If no app handles smsto:, startActivity
			// throws, and the catch shows the "can't be used" toast.
			try {
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", sharecontent);
				activity.startActivity(it);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
			// share mail
		case R.id.share_email_btn:
			// Sends the share text as mail through a chooser; the message/rfc822 type limits the
			// chooser to mail handlers.
			Intent email = new Intent(Intent.ACTION_SEND);
			String[] emailReciver = new String[] { "share@mail.example" };
			String[] emailMyCc = new String[] { "share@mail.example" };
			email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
			email.putExtra(android.content.Intent.EXTRA_CC, emailMyCc);
			email.putExtra(android.content.Intent.EXTRA_TEXT, sharecontent);
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,
					activity.getString(R.string.ShareArticalLink));
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, activity.getString(R.string.Send)));
			sharePopup.dismiss();
			break;

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			screenHeight = DensityUtil.getScreenWidth(this);
			screenWidth = DensityUtil.getScreenHeight(this);
			zoomButton.setImageResource(R.drawable.mp_zoomout_highlight);
			videoView.setVideoSize((int) screenWidth, (int) screenHeight);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
			screenWidth = DensityUtil.getScreenWidth(this);
			screenHeight = DensityUtil.getScreenHeight(this);
			zoomButton.setImageResource(R.drawable.mp_zoomout);
			videoView.setVideoSize((int) screenWidth, getResources()
					.getDimensionPixelSize(R.dimen.video_high));

		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData sets activity, toast and dm, which initViews uses; initViews
		// binds the video views, which refreshFavoriteState and initPlayer use.
		super.onCreate(savedInstanceState);
		
		initData();
		initViews();
		refreshFavoriteState();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showLoadError();
				break;
			case 1:
				hideLoading();
				showDetail();
				break;
			case 2:
				toast.setText(R.string.wrong_data_null);
				toast.show();;
				break;
			case 3:
				// A pending seek past the buffer is only done once the buffered percent reaches
				// the target percent. Until then, ticks do not update progress.
				if(isSeekPending){
					if(seek_progress <= videoView.getBufferPercentage()){
						hideLoading();
						videoView.start();
						videoView.seekTo(pendingSeekPosition);
						isSeekPending = false;
						seek_progress = 0;
						pendingSeekPosition = 0;
					}
				}else{
					updateProgress();
				}
				
				
				break;
			case 4:
				toggleControls();
				break;

			}
		}
	};


	/**
	 * No-op base listener, so hideControls can override only onAnimationEnd.
	 */
	class EmptyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// removeCallbacksAndMessages(null) drops every pending message and the auto-hide runnable,
		// so nothing touches views after destruction.
		handler.removeMessages(0);
		handler.removeCallbacksAndMessages(null);
		
		// Cancelling the timer stops the message 3 ticks.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}

		videoView.stopPlayback();
		videoView.clearFocus();
		videoView.destroyDrawingCache();
		SharedPreferences sp = getSharedPreferences("data",
				MODE_PRIVATE);
		// The position is saved here only when an "item" value already exists, so a video that was
		// never paused while playing leaves no entry behind.
		if(sp.getInt("item", -1) !=-1){
			SharedPreferences.Editor editor = getSharedPreferences("data",
					MODE_PRIVATE).edit();
			editor.putInt("item", videoView.getCurrentPosition());
			editor.commit();
		}
		
		ActivityRegistry.unregister(this);
		ShareSDK.stopSDK(activity);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves full screen first. Only from portrait does it close the activity. Other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isLandscape) {
				exitFullScreen();
			} else {
				finish();
				ShareNavUtils.applyTransition(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved only while playing. A video paused by the user keeps the older
		// saved value, or none.
		if (videoView.isPlaying()) {
			SharedPreferences.Editor editor = getSharedPreferences("data",
					MODE_PRIVATE).edit();
			editor.putInt("item", videoView.getCurrentPosition());
			editor.commit();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences sp = getSharedPreferences("data",
				MODE_PRIVATE);
		// -1 means no saved position. Otherwise the spinner shows and playback seeks to the saved
		// milliseconds.
		int paused = sp.getInt("item", -1);
		if (paused != -1) {
			if (videoView != null) {
				showLoading();
			}
			videoView.seekTo(paused);
		}
	}

	/**
	 * This runs off the UI thread and hands the result to the handler with message 1. No detail
	 * (the server has no such video) or an ApiException shows the load error (message 0).
	 */
	public class DetailLoadThread extends Thread {
		
		int contentId;
		
		public DetailLoadThread(int contentId) {
			this.contentId = contentId;
		}

		@Override
		public void run() {
			try {
				videoDetail = DrabeTro.getApiClient().getVideoContent(DrabeTroVideosDetail.this.contentId);
				// A null detail means the server returned nothing, and it becomes message 0.
				AppUtils.sendMessage(handler, videoDetail == null ? 0 : 1);
			} catch (ApiException e) {
				e.printStackTrace();
				AppUtils.sendMessage(handler, 0);
			}
		}
	}

	private LinearLayout loadingLayout;
	private ImageView loadingImage;
	private Animation loadingAnimation;
	/**
	 * Target percentage of a pending seek past the buffer. pendingSeekPosition is the same target
	 * in milliseconds. Both are reset to 0 once the seek is done.
	 */
	int seek_progress;
	int pendingSeekPosition;
	
	
	/**
	 * Runs on each tick. For example, at 30,000 ms of 120,000 ms the bar shows 25, and the
	 * secondary bar shows the buffered percent. The spinner hides once playing, or once the
	 * position is within the buffer.
	 */
	final void updateProgress(){
		if (videoView.getCurrentPosition() > 0) {
			playTimeView.setText(formatTime(videoView.getCurrentPosition()));
			int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration();
			seekBar.setProgress(progress);
			seekBar.setSecondaryProgress(videoView.getBufferPercentage());
			
			if (progress <= videoView.getBufferPercentage() || videoView.isPlaying()) {
				hideLoading();
			}
			
			// Within the last 100 ms of the duration, the label and bar already show the start,
			// matching the completion reset.
			if (videoView.getCurrentPosition() > videoView.getDuration() - 100) {
				playTimeView.setText("00:00");
				seekBar.setProgress(0);
			}	
			
		} else {
			playTimeView.setText("00:00");
			seekBar.setProgress(0);
		}
	}
	

	/**
	 * The timer is created here but not scheduled until startPlayback, so no ticks arrive before a
	 * video is prepared and started.
	 */
	private void initPlayer() {
		screenWidth = DensityUtil.getScreenWidth(this);
		screenHeight = DensityUtil.getScreenHeight(this);
		
		touchSlop = DensityUtil.dip2px(this, 18.0F);
		
		playButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		zoomButton.setOnClickListener(this);
		playVideoButton.setOnClickListener(this);
		
		progressTimer = new Timer();
	}

	/**
	 * Set by a seek-bar drag past the buffer. While true, ticks skip updateProgress and wait for
	 * the buffer to catch up.
	 */
	boolean isSeekPending = false;
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				// seeking past the buffered part pauses until the buffer catches up
				int targetPosition = videoView.getDuration()
						* progress / 100;
				if (progress > videoView.getBufferPercentage()) {
					showLoading();
					videoView.pause();
					DrabeTroVideosDetail.this.seekBar.setProgress(progress);
					playTimeView.setText(formatTime(targetPosition));
					
					seek_progress = progress;
					pendingSeekPosition = videoView.getDuration()
							* progress / 100;
					isSeekPending = true;
				} else {
					videoView.seekTo(targetPosition);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While the thumb is held the auto-hide is cancelled; it is re-armed 5 s after
			// release.
			handler.removeCallbacks(hideControlsRunnable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			handler.postDelayed(hideControlsRunnable, 5000);
		}
	};

	/**
	 * This toggles rather than hides, so if the controls are already hidden when it fires, they
	 * are shown again.
	 */
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			toggleControls();
		}
	};


	FullScreenVideoView videoView;
	private TextView playTimeView;
	private TextView totalTimeView;
	private ImageView playButton;
	private SeekBar seekBar;
	private int savedPosition;
	View upperLayout;
	View bottomLayout;
	private ImageView zoomButton;
	private ImageView videoBackButton;
	private ImageView playVideoButton;
	private TextView videoTitleView;

	/**
	 * Binds the player widgets and the loading views, then hides the overlay play button until
	 * prepare or completion shows it.
	 */
	private void bindVideoViews() {
		videoView = (FullScreenVideoView) findViewById(R.id.videoview);
		playTimeView = (TextView) findViewById(R.id.play_time);
		totalTimeView = (TextView) findViewById(R.id.total_time);
		playButton = (ImageView) findViewById(R.id.play_btn);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		upperLayout = findViewById(R.id.upper_layout);
		bottomLayout = findViewById(R.id.bottom_layout);
		zoomButton = (ImageView) findViewById(R.id.viewzoom);
		videoBackButton = (ImageView) findViewById(R.id.videoback);
		playVideoButton = (ImageView) findViewById(R.id.playvideo);
		videoTitleView = (TextView) findViewById(R.id.videotitle);
		
		bindLoadingViews();
		
		hidePlayButton();
	}
	
	private void bindLoadingViews() {
		// The loading layout starts invisible; showLoading and hideLoading switch it.
		loadingLayout = (LinearLayout) findViewById(R.id.linelayout);
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingImage = (ImageView) findViewById(R.id.imgdialog);
		loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
		
		hidePlayButton();
	}

	/**
	 * Adds a NewsDealRecord with status 0 and type 1 the first time this contentId is opened, then
	 * chooses a source. With a network, a background thread loads it; without one, the offline
	 * flag allows the stored record; otherwise message 0.
	 */
	private void loadDetailData() {
		NewsDealRecord record = new NewsDealRecord();
		record.setContentId(contentId);
		record.setStatus(0);
		record.setType(1);
		
		NewsDealDBHelper ndhelper = new NewsDealDBHelper(this);
		if (!ndhelper.exists(contentId)) {
			ndhelper.insert(record);
		}
		ndhelper.close();

		if (AppUtils.isNetworkAvailable(activity)) {
			showLoading();
			new DetailLoadThread(contentId).start();
			
		} else if (offline){
			try {
				showLoading();
				OfflineDBHelper offlineDBHelper = new OfflineDBHelper(this);
				OfflineArticle offlineArticle = offlineDBHelper.getArticle(contentId);
				offlineDBHelper.close();
				String offlineContent = AppUtils.readText(offlineArticle.getContent());
				JSONObject json = new JSONObject(offlineContent);
				// Message 1 is sent even when "state" is false, and showDetail then reads the
				// empty VideoDetail. A JSON or data failure is only logged, and no message is
				// sent.
				if (json.getBoolean("state")) {
					videoDetail = new VideoDetail(json.getJSONObject("data"), offlineArticle.getBaseDir());
				}
				AppUtils.sendMessage(handler, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DataException e) {
				e.printStackTrace();
			}
		} else {
			AppUtils.sendMessage(handler, 0);
		}
	}

	/**
	 * Binds the top bar and both toolbars. The favorite icon starts as "favorited" here and is
	 * corrected right after by refreshFavoriteState.
	 */
	private void initViews() {
		final TextView topBackButton = (TextView) findViewById(R.id.newsdetail_top_back);
		topBackButton.setOnClickListener(this);
		ThemeIconUtils.setIconTextWithColor(activity, topBackButton, R.string.txicon_app_return, R.color.color_999999);
		
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		descScrollView = (ScrollView) findViewById(R.id.dec_layout);
		
		bottomToolLayout = (LinearLayout) findViewById(R.id.bottom_tool_layout);
		bottomToolView = findViewById(R.id.bottom_tool_layout1);
		
		fromTitleView = (TextView) findViewById(R.id.video_from_title);
		titleView = (TextView) findViewById(R.id.video_detail_title);
		descriptionView = (TextView) findViewById(R.id.description_tv);
		
		TextView commentButton = (TextView) findViewById(R.id.tool_comment_imgBtn);
		commentButton.setOnClickListener(this);
		
		TextView backButton = (TextView) findViewById(R.id.tool_back_imgBtn);
		backButton.setOnClickListener(this);
		favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favoriteButton.setOnClickListener(this);
		
		TextView shareButton = (TextView) findViewById(R.id.tool_free_imgBtn);
		shareButton.setOnClickListener(this);
		

		ThemeIconUtils.setIconTextWithColor(activity, backButton, R.string.txicon_goback_btn, R.color.black);
		ThemeIconUtils.setIconTextWithColor(activity, commentButton, R.string.txicon_comment_btn, R.color.black);
		ThemeIconUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
		ThemeIconUtils.setIconTextWithColor(activity, shareButton, R.string.txicon_share_btn, R.color.black);
		
		collectButton = (ImageView) findViewById(R.id.newsdetail_bottom_operation_collect);
		collectButton.setOnClickListener(this);
		
		// Bottom-toolbar mode uses one bottom tool bar. Otherwise the top bar, a second bottom bar,
		// and the extra share and write listeners are used.
		if (AppUtils.useBottomToolbar()) {
			bottomToolView.setVisibility(View.VISIBLE);
			
			findViewById(R.id.bottom_tool_layout2).setVisibility(View.GONE);
			findViewById(R.id.top_bar_layout).setVisibility(View.GONE);

		} else {
			findViewById(R.id.bottom_tool_layout2).setVisibility(View.VISIBLE);
			findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
			bottomToolView.setVisibility(View.GONE);
			
			TextView writeCommentB = (TextView) findViewById(R.id.newsdetail_bottom_operation_write);
			ThemeIconUtils.setIconTextWithColor(activity, writeCommentB, R.string.txicon_reply_btn, R.color.color_999999);

			findViewById(R.id.newsdetail_bottom_operation_share).setOnClickListener(this);
			findViewById(R.id.newsdetail_bottom_operation_write_layout).setOnClickListener(this);
		}

		commentCountView = (TextView) findViewById(R.id.newsdetail_top_commentnum);
		commentCountView.setOnClickListener(this);
		
		ShareNavUtils.applyShareDevInfo(activity);
		
		// share popup
		initSharePopup();
		
		// init video views
		bindVideoViews();
	}

	private void initSharePopup() {
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		sharePopupView = inflater.inflate(R.layout.share_pop_layout, null);
		// The popup spans the screen width and is 350 px tall. Its four buttons route to onClick
		// through their ids.
		sharePopup = new PopupWindow(sharePopupView, dm.widthPixels, 350);

		sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(this);
		sharePopupView.findViewById(R.id.share_sina_btn).setOnClickListener(this);
	}

	
	private void initData() {
		ActivityRegistry.register(this);
		activity = this;
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// contentid is read only when non-zero, so a missing extra keeps the default 0.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}

		try {
			// A missing extra sets the item to null. A failing cast is logged and leaves the
			// default instance in place.
			drabeTroItem = (DrabeTroItemBase) getIntent().getSerializableExtra("mDrabeTroItemBase");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (getIntent().getBooleanExtra("offlilne", false)) {
			offline = getIntent().getBooleanExtra("offlilne", false);
		}

		videoDetail = new VideoDetail();
	}
	
	/**
	 * Hides the detail panes, sets the full-screen window flag and forces landscape; the video is
	 * resized in onConfigurationChanged.
	 */
	private void enterFullScreen() {
		isLandscape = true;
		videoView.setLand(isLandscape);
		descScrollView.setVisibility(View.GONE);
		bottomToolLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	private void exitFullScreen() {
		isLandscape = false;
		videoView.setLand(isLandscape);
		descScrollView.setVisibility(View.VISIBLE);
		bottomToolLayout.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
		// With FLAG_FULLSCREEN as the mask, only that bit changes, and FLAG_LAYOUT_NO_LIMITS is
		// masked out. The effect is to clear full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Publish time is Unix seconds, multiplied by 1000 for the Date. A parse failure is logged and
	 * leaves the line's earlier text. Playback starts only with a non-empty URL and an available
	 * network, so an offline detail with a URL still shows the load error without one.
	 */
	final void showDetail() {

		if (AppUtils.isEmpty(videoDetail.getPublishTime() + videoDetail.getSource())) {
			fromTitleView.setVisibility(View.GONE);
		} else {
			fromTitleView.setVisibility(View.VISIBLE);
			
			try {
				if (AppUtils.isEmpty(videoDetail.getPublishTime())) {
					if (!AppUtils.isEmpty(videoDetail.getSource())) {
						fromTitleView.setText(videoDetail.getSource());
					} else {
						fromTitleView.setVisibility(View.GONE);
					}
				} else {
					fromTitleView.setText(DateUtil
							.formatDate(new Date(Long.parseLong(videoDetail.getPublishTime()) * 1000))
							+ "   " + videoDetail.getSource());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (AppUtils.isEmpty(videoDetail.getTitle())) {
			titleView.setVisibility(View.GONE);
			
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(videoDetail.getTitle());
			// The title also goes to the overlay title on the player controls.
			videoTitleView.setText(videoDetail.getTitle());
		}

		if (AppUtils.isEmpty(videoDetail.getDescription())) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(videoDetail.getDescription());
		}

		if (!AppUtils.isEmpty(videoDetail.getVideoUrl())) {
			if (AppUtils.isNetworkAvailable(activity)) {
				videoPath = videoDetail.getVideoUrl();
				playVideo(videoPath, true);
			} else {
				showLoadError();
			}
		} else {
			showLoadError();
		}

	}
	
	/**
	 * Shows the failure image on videoBackButton and clears isPrepared, so taps stop toggling the
	 * controls.
	 */
	final void showLoadError(){
		hideLoading();
		
		hidePlayButton();
		
		videoBackButton.setVisibility(View.VISIBLE);
		videoBackButton.setBackgroundResource(R.drawable.videoloadfail);
		isPrepared = false;
	}
	
	private boolean isPrepared = true;

	/**
	 * Starts playback, re-arms the 5 s auto-hide, fills in the total-time label and begins the
	 * ticks.
	 */
	private void startPlayback() {
		videoView.start();
		if (savedPosition != 0) {
			videoView.seekTo(savedPosition); // 从上次的保存位置开始播放
		}
		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 5000);
		totalTimeView.setText(formatTime(videoView.getDuration()));
		startProgressTimer();
	}
	
	// show progress
	private void startProgressTimer() {
		// The first tick fires at once and then every 1000 ms. TimerTask runs on the timer's own
		// thread, so it only posts message 3 and leaves the view work to the handler.
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		}, 0, 1000);
	}
	
	private void retryPlay() {
		// A fully buffered video resumes in place; otherwise it is reloaded from videoPath and
		// started once prepared.
		if (videoView.getBufferPercentage() != 100) {
			showLoading();
			playVideo(videoPath, true);
		} else {
			videoView.start();
		}
		hidePlayButton();
	}
	
	final void hideLoading() {
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingImage.clearAnimation();
	}
	
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(loadingAnimation);
	}
	
	/**
	 * videoBackButton and the overlay play button appear and disappear together. videoBackButton
	 * also carries the failure image from showLoadError.
	 */
	private void showPlayButton() {
		videoBackButton.setVisibility(View.VISIBLE);
		playVideoButton.setVisibility(View.VISIBLE);
	}
	
	private void hidePlayButton() {
		videoBackButton.setVisibility(View.INVISIBLE);
		playVideoButton.setVisibility(View.INVISIBLE);
	}

	private void showControls() {
		upperLayout.setVisibility(View.VISIBLE);
		// clearAnimation cancels any slide-out still running before the slide-in starts. The
		// auto-hide is then re-armed for 5 s.
		upperLayout.clearAnimation();
		Animation topSlideIn = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
		upperLayout.startAnimation(topSlideIn);

		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.clearAnimation();
		Animation bottomSlideIn = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
		bottomLayout.startAnimation(bottomSlideIn);

		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 5000);
	}

	/**
	 * The bars become GONE only when their slide-out animation ends, so they stay visible while
	 * they animate out.
	 */
	private void hideControls() {
		upperLayout.clearAnimation();
		Animation topSlideOut = AnimationUtils.loadAnimation(this,
				R.anim.option_leave_from_top);
		topSlideOut.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				upperLayout.setVisibility(View.GONE);
			}
		});
		upperLayout.startAnimation(topSlideOut);

		bottomLayout.clearAnimation();
		Animation bottomSlideOut = AnimationUtils.loadAnimation(this,
				R.anim.option_leave_from_bottom);
		bottomSlideOut.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				bottomLayout.setVisibility(View.GONE);
			}
		});
		bottomLayout.startAnimation(bottomSlideOut);
	}

	final void toggleControls() {
		// The choice rests only on the upper bar's visibility. During a slide-out it still reads
		// VISIBLE, so a toggle then starts another hide.
		if (upperLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}
}
