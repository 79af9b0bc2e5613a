/*
 * Validates the feedback text on the main thread, then sends it on a background thread and reports
 * back through a Handler. The reply lands in result, or the error text in errorMessage, and the
 * message code says which one to read. The send button stays disabled from the tap until that
 * message arrives, so only one request runs at a time. Cancel and back both go through close(),
 * which hides the keyboard before the slide-out.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.SubmitResult;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * Feedback form: the text (required) and an e-mail for the answer, sent with the user's token.
 * The screen closes when the server accepts it.
 */
public class DrabeTroFeedBack extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private EditText contentEdit, emailEdit;
	private TextView sendButton;
	/**
	 * Written by the sending thread and read by the handler after code 1.
	 */
	private SubmitResult result;
	/**
	 * Exception text from a failed request, shown by handler code 2.
	 */
	private String errorMessage;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		contentEdit = (EditText) findViewById(R.id.feedback_content);
		emailEdit = (EditText) findViewById(R.id.feedback_email);
		// Prefilled with the saved user's e-mail; the field is never validated and may be sent
		// empty.
		emailEdit.setText(AppUtils.getUserInfo(activity).getEmail());
		MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
		layout.setActivity(activity);
		layout.setEditText(contentEdit);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		sendButton = (TextView) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				close();
				break;
			case R.id.send_btn:
				// Trimmed, so text made only of spaces counts as empty.
				final String content = contentEdit.getText().toString().trim();
				final String email = emailEdit.getText().toString().trim();
				if (AppUtils.isEmpty(content)) {
					contentEdit.requestFocus();
					AppUtils.showToast(activity, R.string.feedback_empty);
					return;
				}
				if (!AppUtils.isNetworkAvailable(activity)) {
					AppUtils.showToast(activity, R.string.net_isnot_response);
					return;
				}
				// Disabled before the thread starts, and re-enabled by the handler whatever the
				// outcome.
				sendButton.setEnabled(false);
				new Thread() {
					public void run() {
						try {
							// The saved user's token goes with the text, plus the platform as
							// "Android" followed by the release, for example "Android9".
							result = DrabeTro.getApiClient().sendFeedback(AppUtils.getUserInfo(activity).getToken(), content, email, "Android" + Build.VERSION.RELEASE);
							AppUtils.sendMessage(handler, 1);
						} catch (ApiException e) {
							errorMessage = e.getMessage();
							AppUtils.sendMessage(handler, 2);
						}
					}
				}.start();
				break;
		}
	}

	/** 1 the server's reply, 2 request failed. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled before the switch so both codes let the user send again.
			sendButton.setEnabled(true);
			switch (msg.what) {
				case 1:
					// A null reply gets a generic failure toast.
					if (result == null) {
						AppUtils.showToast(activity, R.string.SubmitFailure);
					} else {
						AppUtils.showToast(activity, result.getMessage());
						// On a refusal the screen stays open with the text kept, so it can be
						// edited and sent again.
						if (result.isSuccess()) {
							close();
						}
					}
					break;
				case 2:
					AppUtils.showToast(activity, errorMessage);
					break;
			}
		}
	};

	private void close() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		ShareNavUtils.closeWithSlideOut(activity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		super.onDestroy();
	}
}
