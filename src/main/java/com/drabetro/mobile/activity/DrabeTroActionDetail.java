/*
 * Loads one event by id on a background thread and fills the screen through a main-thread Handler.
 * load() checks the id and the network, fetches into the action field and posts a code that the
 * handler turns into show() or an error view. Before the first load, onCreate records the id in
 * the deal table as type 1 with status 0 if no row for it exists yet. Sharing and sign-up read the
 * same action field, and show() is what makes the sign-up button visible.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.ActivityContent;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.LoadingHelper;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * An event (extra contentid): title, picture, times, place, sign-up count and description, with
 * sharing and the sign-up form (DrabeTroActionSignUpDetail) while the sign-up period is open.
 */
public class DrabeTroActionDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * The same object as this, kept so the anonymous Thread, Handler and listener code can pass
	 * the screen as a Context.
	 */
	private Activity activity;
	/**
	 * 0 means the extra was missing; load() then reports "no data" without making any request.
	 */
	private int contentId;
	/**
	 * Written by the loading thread and read on the main thread after the handler gets its
	 * message; null until a load succeeds, and set back to null when a request throws.
	 */
	private ActivityContent action;
	private LoadingHelper loadingHelper;
	private TextView signUpButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_action_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class sets the content view here, so every findViewById below depends on this
		// call coming first.
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		TextView shareBtn = (TextView) findViewById(R.id.send_btn);
		ThemeIconUtils.setIconText(activity, shareBtn, R.string.txicon_share_btn);
		shareBtn.setOnClickListener(this);
		signUpButton = (TextView) findViewById(R.id.action_signup);
		signUpButton.setOnClickListener(this);
		ThemeIconUtils.applySecondaryThemeToView(activity, R.id.action_signup);
		// The helper gets this screen as its listener; onClick answers a tap on
		// re_content_with_imageView by calling load() again.
		loadingHelper = new LoadingHelper(activity, this);
		contentId = getIntent().getIntExtra("contentid", 0);
		if (contentId != 0) {
			NewsDealDBHelper dbHelper = new NewsDealDBHelper(activity);
			// exists() keeps a second row from being inserted when the same event is opened again.
			if (!dbHelper.exists(contentId)) {
				NewsDealRecord record = new NewsDealRecord();
				record.setContentId(contentId);
				record.setStatus(0);
				record.setType(1);
				dbHelper.insert(record);
			}
			dbHelper.close();
		}
		load();
	}

	/**
	 * Both early exits post a code instead of touching views, so every outcome reaches the screen
	 * through the handler.
	 */
	private void load() {
		if (contentId == 0) {
			AppUtils.sendMessage(handler, 0);
			return;
		}
		if (!AppUtils.isNetworkAvailable(activity)) {
			AppUtils.sendMessage(handler, 4);
			return;
		}
		// The loading view stays up until the handler hides it for code 1 or replaces it with an
		// error view for codes 0 and 4.
		loadingHelper.showLoading();
		new Thread() {
			public void run() {
				try {
					action = DrabeTro.getApiClient().getActivityContent(contentId);
				} catch (ApiException e) {
					action = null;
				}
				// A null reply and an ApiException both end up as code 0.
				AppUtils.sendMessage(handler, action == null ? 0 : 1);
			}
		}.start();
	}

	/** 1 the event is loaded, 0 no data, 4 no network. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					loadingHelper.hideLoading();
					show();
					break;
				case 0:
					// Code 0 passes false and code 4 passes true, together with a toast, so the
					// helper shows the two failures differently.
					loadingHelper.showError(false);
					break;
				case 4:
					loadingHelper.showError(true);
					AppUtils.showToast(activity, R.string.net_isnot_response);
					break;
			}
		}
	};

	/**
	 * Reached only from handler code 1, which is posted only when action is not null.
	 */
	private void show() {
		((TextView) findViewById(R.id.action_name)).setText(action.getTitle());
		if (!AppUtils.isEmpty(action.getThumb())) {
			ImageView thumb = (ImageView) findViewById(R.id.action_thumb);
			thumb.setVisibility(View.VISIBLE);
			AppUtils.displayImage(AppUtils.getImageLoader(), action.getThumb(), thumb, AppUtils.getPlaceholder(R.drawable.no_img));
		}
		// Times are Unix seconds, multiplied by 1000 for Date, and a 0 is left out: start only
		// gives "start", end only gives " ~ end", and both give "start ~ end".
		String time = "";
		if (action.getStartTime() != 0) {
			time = DateUtil.formatDate(new Date(action.getStartTime() * 1000));
		}
		if (action.getEndTime() != 0) {
			time += " ~ " + DateUtil.formatDate(new Date(action.getEndTime() * 1000));
		}
		((TextView) findViewById(R.id.action_time)).setText(getString(R.string.action_time, time));
		((TextView) findViewById(R.id.action_address)).setText(getString(R.string.action_address, action.getAddress()));
		((TextView) findViewById(R.id.action_joined)).setText(action.getJoinCount() + getString(R.string.jionAction));
		((TextView) findViewById(R.id.action_content)).setText(Html.fromHtml(action.getContent()));
		// The sign-up button appears only once an event is on screen.
		signUpButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				ShareNavUtils.closeWithSlideOut(activity);
				break;
			case R.id.re_content_with_imageView:
				load();
				break;
			case R.id.send_btn:
				// Sharing needs a loaded event that has a URL; otherwise a "can't be used" toast
				// appears.
				if (action == null || AppUtils.isEmpty(action.getUrl())) {
					AppUtils.showToast(activity, R.string.FuntionCantBeUsed);
				} else {
					AppUtils.showShare(activity, false, null, action.getTitle(), action.getUrl(), action.getThumb(), action.getTitle());
				}
				break;
			case R.id.action_signup:
				// sign-up times are in seconds, 0 when not set
				long now = System.currentTimeMillis() / 1000;
				// Worked example with signStart 1000 and signEnd 2000: now 500 shows "not
				// started", now 2500 shows "stopped", and now 1500 opens the form.
				if (action.getSignStart() != 0 && now < action.getSignStart()) {
					AppUtils.showToast(activity, R.string.ActionNotStart);
				} else if (action.getSignEnd() != 0 && now > action.getSignEnd()) {
					AppUtils.showToast(activity, R.string.ActionHadStop);
				} else {
					Intent intent = new Intent(activity, DrabeTroActionSignUpDetail.class);
					// The event id goes out twice, as contentid and as Topicid.
					intent.putExtra("contentid", contentId);
					intent.putExtra("Total", action.getJoinCount());
					intent.putExtra("Topicid", contentId);
					intent.putExtra("Title", action.getTitle());
					intent.putExtra("Signstart", action.getSignStart());
					intent.putExtra("Signend", action.getSignEnd());
					startActivity(intent);
					ShareNavUtils.applyTransition(activity, 0);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the slide-out close replaces the default finish.
			ShareNavUtils.closeWithSlideOut(activity);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session that onPause ends.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removed from the registry before the activity is torn down.
		ActivityRegistry.unregister(this);
		super.onDestroy();
	}
}
