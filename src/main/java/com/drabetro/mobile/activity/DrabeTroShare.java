/*
 * Lets the user write text and send it as a share, repost or comment, chosen by shareMode from the
 * intent. shareType picks the Sina path, the QQ path or the system chooser. On the Sina path with
 * a stored token, a worker thread calls WeiboShareManager and posts message 0; without a token,
 * authorizeAndShare is handed the handler, and handler case 20 reads the outcome from
 * WeiboShareManager. On the QQ path, if hasBoundAccount is true, the thread reauthorizes and sets
 * pendingQqShare, and onResume then sends. Otherwise shareInThread posts its response body as
 * message 1. The handler closes the screen on success, and message 4 reports no network.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.PlatformAccount;
import com.drabetro.mobile.share.AuthTokenStore;
import com.drabetro.mobile.share.OAuthToken;
import com.drabetro.mobile.share.ShareHelper;
import com.drabetro.mobile.share.WeiboShareManager;
import com.drabetro.mobile.share.qq.QqShare;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.util.WordCounter;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享、转发或评论到新浪微博、腾讯微博；其他分享方式使用Android自带的系统分享功能。
 */
public class DrabeTroShare extends DrabeTroAbscractActivity implements OnClickListener {
	/**
	 * Only 0, 1 and 2 are handled. Any other value leaves the button and title unchanged, makes
	 * the worker threads call nothing, and still posts their result message.
	 */
	private int shareMode;// 分享的形式，0为分享，1为转发，2为评论
	private EditText contentEdit;
	private Button sendButton;
	private TextView titleView;
	private Activity activity;
	private AppSettings appSettings;

	/** 分享的方式：sina、qq或其他 */
	String shareType = "";
	/**
	 * Used only as the edit box hint when it is non-empty. It is never put into the text itself.
	 */
	private String defaultContent = "";
	/** 转发或评论的微博id */
	private String weiboId;
	/** 微博分享是否成功 */
	boolean shareSucceeded = false;
	/**
	 * Written by the shareInThread worker before it posts message 1, and read by handler case 1.
	 */
	String responseBody = "";
	/**
	 * Set to true on the worker thread just before QQ reauthorization. onResume clears it when it
	 * sends.
	 */
	private boolean pendingQqShare = false;// QQ微博分享，是否需要在授权成功后分享

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_share;
	}

	/** 根据分享的形式，更新界面上的两个文字显示文字 */
	public void updateButtonText() {
		switch (shareMode) {
		case 0:
			sendButton.setText(getString(R.string.SubmitShare));
			// Share titles depend on shareType. Any type other than sina or qq gets the generic
			// title.
			if ("sina".equals(shareType) || shareType == "sina")
				titleView.setText(getString(R.string.sinaWeiboShare));
			else if ("qq".equals(shareType) || shareType == "qq")
				titleView.setText(getString(R.string.qqWeiboShare));
			else
				titleView.setText(getString(R.string.otherWeiboShare));
			break;
		case 1:
			sendButton.setText(getString(R.string.SubmitTransmit));
			if ("sina".equals(shareType) || shareType == "sina")
				titleView.setText(getString(R.string.sinaWeiboTransmit));
			else if ("qq".equals(shareType) || shareType == "qq")
				titleView.setText(getString(R.string.qqWeiboTransmit));
			else
				titleView.setText(getString(R.string.otherWeiboTransmit));
			break;
		// Comment titles are the same whatever the shareType.
		case 2:
			sendButton.setText(getString(R.string.SubmitComent));
			titleView.setText(getString(R.string.WeiboComent));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for every click before the button is dispatched.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			ShareNavUtils.applyTransition(activity, 1);
			break;

		case R.id.send_btn:
			if (!AppUtils.isNetworkAvailable(activity)) {
				AppUtils.sendMessage(handler, 4);
				return;
			}
			// Two spaces are added to the typed text before the emptiness check, so the check sees
			// the padded text.
			final String content = contentEdit.getText().toString() + "  ";
			if (AppUtils.isEmpty(content)) {
				contentEdit.requestFocus();
				AppUtils.showToast(activity, activity.getString(R.string.weiboDataNotNull));
				break;
			}
			if ("sina".equals(shareType) || shareType == "sina") {
				PlatformAccount sina = AppSettings.getPlatformAccount(appSettings, "SinaWeibo");
				// Both the app key and the secret must be non-empty. Otherwise a toast is shown
				// and nothing is sent.
				if (AppUtils.isEmpty(sina.getAppKey()) || AppUtils.isEmpty(sina.getAppSecret())) {
					AppUtils.showToast(activity, activity.getString(R.string.weiboCanNotUse));
					break;
				}
				// The SDK is initialized only when WeiboShareManager reports it has not been.
				if (WeiboShareManager.isSdkNotInitialized())
					WeiboShareManager.initSdk(activity);
				// With a stored token, the share runs directly on a worker thread behind a
				// spinner. Without one, the authorization flow in WeiboShareManager takes over.
				final OAuthToken token = AuthTokenStore.getInstance(activity).getTokenInfo();
				if (null != token) {
					// The spinner is kept in a static field on WeiboShareManager rather than in
					// this activity.
					WeiboShareManager.progressDialog = new ProgressDialog(activity);
					WeiboShareManager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					WeiboShareManager.progressDialog.setMessage(activity.getString(R.string.sharing));
					WeiboShareManager.progressDialog.setCancelable(true);
					WeiboShareManager.progressDialog.show();
					new Thread() {
						public void run() {
							// The token is installed before the API call, so the call runs with
							// the stored credentials.
							WeiboShareManager.setToken(token.getAccessToken(), token.getAccessSecret(),
									token.getExpiresIn());
							switch (shareMode) {
							case 0:
								shareSucceeded = WeiboShareManager.shareText(activity, content);
								break;
							case 1:
								shareSucceeded = WeiboShareManager.repostStatus(activity, content, weiboId);
								break;
							case 2:
								shareSucceeded = WeiboShareManager.commentStatus(activity, content, weiboId);
								break;
							}
							// Message 0 closes the screen only when shareSucceeded is true. On
							// failure the screen stays open with the text intact.
							AppUtils.sendMessage(handler, 0);
						}
					}.start();
				} else
					WeiboShareManager.authorizeAndShare(activity, content, shareMode, weiboId, handler);
			} else if ("qq".equals(shareType) || shareType == "qq") {
				PlatformAccount tencent = AppSettings.getPlatformAccount(appSettings, "TencentWeibo");
				if (AppUtils.isEmpty(tencent.getAppKey()) || AppUtils.isEmpty(tencent.getAppSecret())) {
					AppUtils.showToast(activity, activity.getString(R.string.weiboCanNotUse));
					break;
				}
				// When an account is reported bound, QQ is reauthorized first. The flag is set
				// before the call so that onResume, which runs when authorization returns, can
				// send the share.
				if (ShareHelper.hasBoundAccount(activity)) {
					new Thread(new Runnable() {// 在新线程中重新授权QQ
								@Override
								public void run() {
									try {
										pendingQqShare = true;
										QqShare.reauthorize(activity);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
				} else
					shareInThread(content);
			} else {
				// Any other shareType hands the text to the system chooser as text/plain, and this
				// screen stays open.
				Intent intent = new Intent();
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(intent, activity.getString(R.string.ChooseShareWay)));
				ShareNavUtils.applyTransition(activity, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		this.activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);

		// Build.VERSION.SDK is parsed as an integer, and the theme is applied only when it is
		// above 14.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 14) {
			setTheme(R.style.Apptheme);
		}

		// Without a shareType the activity finishes and shows an alert, but the rest of onCreate
		// still runs with the default field values.
		if (!AppUtils.isEmpty(getIntent().getStringExtra("shareType"))) {
			shareType = getIntent().getStringExtra("shareType");// 分享的方式
			defaultContent = getIntent().getStringExtra("defaultContent");// 默认的内容
			// The mode is read from the extra "transmitOrComent" and defaults to 0, which means
			// share.
			shareMode = getIntent().getIntExtra("transmitOrComent", 0);// 0为分享，1为转发，2位评论
			if (shareMode != 0)
				weiboId = getIntent().getStringExtra("weiboid");// 如果是转发或评论，要知道是哪条微博
		} else {
			activity.finish();
			AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.wrong_data_type));
		}

		appSettings = AppUtils.getAppSettings(activity);

		// 返回按钮使用图标
		sendButton = (Button) findViewById(R.id.send_btn);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		sendButton.setText(getString(R.string.SubmitShare));
		backBtn.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_tv);
		// This generic title is overwritten by updateButtonText for modes 0 to 2.
		titleView.setText(getString(R.string.WeiboShare));
		updateButtonText();
		contentEdit = (EditText) findViewById(R.id.share_content);
		contentEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open as soon as the screen is built.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
		layout.setActivity(activity);
		layout.setEditText(contentEdit);
		TextView wordCount = (TextView) findViewById(R.id.overWordCount);
		// The counter is attached as a text listener, and its starting count is shown before
		// anything is typed.
		WordCounter counter = new WordCounter(contentEdit, wordCount);
		wordCount.setText(counter.getWordCount() + "");
		contentEdit.addTextChangedListener(counter);
		// The default content goes in as a hint. The text is still empty, so the selection is
		// placed at 0.
		if (!AppUtils.isEmpty(defaultContent)) {
			contentEdit.setHint(defaultContent);
			contentEdit.setSelection(contentEdit.getText().toString().length());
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
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when QQ authorization returns. The pending share is sent only after
		// the account check no longer reports a bound account, and only once.
		MobclickAgent.onResume(this);// 授权返回时，会调用onResume
		// The same two-space padding as in onClick.
		final String content = contentEdit.getText().toString() + "  ";
		// For example, if pendingQqShare is true, hasBoundAccount now returns false and text is
		// present, the flag is cleared before sending. Clearing it first means a later resume does
		// not send the share again.
		if (pendingQqShare && !ShareHelper.hasBoundAccount(activity) && !AppUtils.isEmpty(content)) {
			pendingQqShare = false;
			shareInThread(content);
		}
	}

	/**
	 * The QQ call runs off the main thread. Its raw response is stored in responseBody before
	 * message 1 is posted.
	 */
	private void shareInThread(final String content) {// QQ分享新启动线程分享
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (shareMode) {
				case 0:
					responseBody = QqShare.shareText(activity, content);
					break;
				case 1:
					responseBody = QqShare.repostStatus(activity, content, weiboId);
					break;
				case 2:
					responseBody = QqShare.commentStatus(activity, content, weiboId);
					break;
				}
				AppUtils.sendMessage(handler, 1);
			}
		}).start();
	}

	/**
	 * Runs on the main thread. The worker threads pass results through fields they set before
	 * sending the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case 0:
				if (shareSucceeded) {
					activity.finish();
					ShareNavUtils.applyTransition(activity, 1);
				}
				break;
			case 1:// QQ分享结果
				if (AppUtils.isEmpty(responseBody)) {
					AppUtils.showToast(activity, activity.getString(R.string.DoneFaliuer));
					break;
				}
				try {
					// Success requires the "msg" value to equal the string "ok". If the key is
					// missing, org.json throws JSONException and the failure toast is shown.
					JSONObject responseJson = new JSONObject(responseBody);
					Object msg = responseJson.get("msg");
					if ("ok".equals(msg)) {
						AppUtils.showToast(activity, activity.getString(R.string.DoneWell));
						activity.finish();
						ShareNavUtils.applyTransition(activity, 1);
					} else
						AppUtils.showToast(activity, activity.getString(R.string.DoneFaliuer));
				} catch (JSONException e) {
					AppUtils.showToast(activity, activity.getString(R.string.DoneFaliuer));
				}
				break;
			case 4:
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				break;
			case 20:
				// Case 20 takes the outcome from WeiboShareManager rather than from this
				// activity's own thread.
				shareSucceeded = WeiboShareManager.isShareSucceeded();
				if (shareSucceeded) {
					activity.finish();
					ShareNavUtils.applyTransition(activity, 1);
				}
				break;
			}
		};
	};
}
