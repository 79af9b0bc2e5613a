/*
 * Shows one live item's detail: source, title, description, a thumbnail and a video view for the
 * item's video. The content id comes from the intent and is recorded in a local table. A
 * ContentLoader thread then fetches the detail and posts message 1, so the handler fills the views
 * on the main thread. Playback starts from the play button, the cover image or the title-bar
 * button, and a rightward swipe on the layout closes the screen.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.CoverImage;
import com.drabetro.mobile.model.LiveDetail;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.VideoPlayView;
import com.umeng.analytics.MobclickAgent;

/**
 * 直播详情
 */
public class DrabeTroLivesDetail extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {

	Toast toast;
	private Activity activity;
	private ImageButton playBtn;
	private Button btnOpen;
	private TextView fromTitle;
	private TextView detailTitle;
	private TextView descriptionTextView;
	private int contentId = 0;
	LiveDetail detailData = new LiveDetail();
	private ImageView imageView;
	private VideoPlayView videoPlayView;

	/**
	 * Message codes: 0 shows the cover image file, 1 fills the views from detailData once
	 * ContentLoader has set it, and 2 reports that no content id was passed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// A sample size of 1 decodes the image at full size.
						opts.inSampleSize = 1;
						Bitmap bitmap = BitmapFactory.decodeFile(coverImage.getPath(), opts);
						imageView.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:// 文字
					if (detailData != null) {
						// Empty fields hide their views rather than showing blank text.
						if (AppUtils.isEmpty(detailData.getSource())) {
							fromTitle.setVisibility(View.GONE);
						} else {
							fromTitle.setText(detailData.getSource());
						}
						if (AppUtils.isEmpty(detailData.getTitle())) {
							detailTitle.setVisibility(View.GONE);
						} else {
							detailTitle.setVisibility(View.VISIBLE);
							detailTitle.setText(detailData.getTitle());
						}
						if (AppUtils.isEmpty(detailData.getDescription())) {
							descriptionTextView.setVisibility(View.GONE);
						} else {
							descriptionTextView.setVisibility(View.VISIBLE);
							descriptionTextView.setText(detailData.getDescription());
						}
						AppUtils.displayImage(AppUtils.getImageLoader(), detailData.getThumb(), imageView, AppUtils.getPlaceholder(R.drawable.vedio_loading));
						// The video path is set here, but playback starts only through
						// startPlayback.
						videoPlayView.setVideoPath(detailData.getVideoUrl());
					}
					break;
				case 2:
					toast.setText(R.string.wrong_data_null);
					toast.show();
					break;
				default:
					break;
			}
		}

	};
	private CoverImage coverImage;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_live_detail;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// The play button, the cover image and the title-bar button all go through the same
			// checks in startPlayback.
			case R.id.vedio_play_btn:
			case R.id.surfaceView:
			case R.id.send_btn:
				startPlayback();
				break;
			case R.id.cancel_btn:
				// Back
				finish();
				ShareNavUtils.applyTransition(activity, 1);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		btnOpen = (Button) findViewById(R.id.send_btn);
		btnOpen.setOnClickListener(this);
		btnOpen.setText(getString(R.string.newsLivesOpen));

		TextView back = (TextView) findViewById(R.id.cancel_btn);
		back.setOnClickListener(this);
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.all_layout);
		ThemeIconUtils.setIconText(activity, back, R.string.txicon_goback_btn);
		TextView head = (TextView) findViewById(R.id.title_tv);
		head.setText(getString(R.string.liveDetail));
		rootLayout.setOnTouchListener(this);
		findViewById(R.id.dec_layout).setOnTouchListener(this);
		// A single Toast is kept, and the handler and startPlayback change its text for each
		// message.
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		playBtn = (ImageButton) findViewById(R.id.vedio_play_btn);
		playBtn.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.surfaceView);
		imageView.setOnClickListener(this);
		fromTitle = (TextView) findViewById(R.id.video_from_title);
		detailTitle = (TextView) findViewById(R.id.video_detail_title);
		descriptionTextView = (TextView) findViewById(R.id.description_tv);
		videoPlayView = (VideoPlayView) findViewById(R.id.play_view);

		// A missing or zero extra leaves contentId at 0, which is treated as no content and
		// reported through message 2.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		if (contentId != 0) {
			NewsDealRecord dealRecord = new NewsDealRecord();
			dealRecord.setContentId(contentId);
			dealRecord.setStatus(0);
			dealRecord.setType(1);
			NewsDealDBHelper dealDBHelper = new NewsDealDBHelper(this);
			// The record is stored once per content id, with status 0 and type 1; an existing row
			// is left as it is.
			if (!dealDBHelper.exists(contentId)) {
				dealDBHelper.insert(dealRecord);
			}
			dealDBHelper.close();
			// Load content if the network is available
			if (AppUtils.isNetworkAvailable(activity)) {
				new ContentLoader(contentId).start();
			}
		} else {
			AppUtils.sendMessage(handler, 2);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		ShareSDK.stopSDK(activity);
		System.gc();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the video view while it exists; finish and the exit transition run only
			// when the view is null.
			if (videoPlayView != null) {
				videoPlayView.onBackPressed();
			} else {
				finish();
				ShareNavUtils.applyTransition(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class ContentLoader extends Thread {
		int contentId;

		public ContentLoader(int contentId) {
			this.contentId = contentId;
		}

		@Override
		public void run() {
			try {
				detailData = DrabeTro.getApiClient().getLiveContent(DrabeTroLivesDetail.this.contentId);
				AppUtils.sendMessage(handler, 1);
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume for Umeng analytics session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private long touchDownTime;
	private float touchDownX;
	private float touchDownY;
	private boolean hasMoved = false;
	private float touchStartX;

	/**
	 * The swipe is measured from ACTION_DOWN to ACTION_UP. Example: down at x=50, y=300 and up at
	 * x=300, y=340 give 250 px rightward and 40 px vertical, so the screen closes; a leftward or
	 * steeper move returns super.onTouchEvent's result.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		boolean result = super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AppUtils.log("lastTouchX" + touchDownX);
				touchDownX = event.getX();
				touchDownY = event.getY();
				touchStartX = event.getX();
				touchDownTime = event.getEventTime();
				hasMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				hasMoved = isMovedBeyondSlop(event);
				break;
			case MotionEvent.ACTION_UP:
				float currentTouchX = event.getX();
				long touchUptime = event.getEventTime();
				float distance = Math.abs(touchStartX - currentTouchX);
				float distanceY = Math.abs(touchDownY - event.getY());
				long timeuse = touchUptime - touchDownTime;
				AppUtils.log("Touch Event========Distance: "
						+ distance + "px Time: " + timeuse + "ms");

				// Swipe right to go back
				if (touchStartX < currentTouchX
						&& distance > 200.0F
						&& distanceY < 100.0F) {
					finish();
					ShareNavUtils.applyTransition(activity, 1);

					result = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}

		return result;
	}

	private boolean isMovedBeyondSlop(MotionEvent event) {
		// Once the X position is more than 10 px from the down point, hasMoved stays true until
		// the next ACTION_DOWN.
		return (hasMoved || Math.abs(event.getX() - touchDownX) > 10);
	}

	private void startPlayback() {
		if (!AppUtils.isNetworkAvailable(activity)) {
			toast.setText(R.string.net_isnot_response);
			toast.show();
		} else {

			// These checks run on whatever detailData holds, which is the field's initial
			// LiveDetail until ContentLoader replaces it.
			if (!detailData.isPlayable()) {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.can_not_play));
				return;
			}
			if (AppUtils.isEmpty(detailData.getVideoUrl())) {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.wrong_data_null));
				return;
			}
			// Hiding the cover and the play button uncovers the video view before it starts.
			imageView.setVisibility(View.GONE);
			playBtn.setVisibility(View.GONE);
			videoPlayView.handleStartBtnClick();
		}
	}
}
