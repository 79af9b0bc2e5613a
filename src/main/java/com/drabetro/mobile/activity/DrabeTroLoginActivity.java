/*
 * One form serves both login and registration. showForm sets isRegister and relabels the title,
 * submit and switch buttons, and it shows the e-mail field only for registration. Submits,
 * password recovery and third-party sign-ins each run their request on a background thread, store
 * the reply in a field and post a code to a single Handler. For a successful JSON reply the
 * handler saves the user and closes the screen. Registration is handed to DrabeTroCheckCaptcha
 * when the settings' phone mode is 1. onResume closes this screen once a saved user id is
 * non-zero.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.SubmitResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.view.MyRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/**
 * Log in with user name and password, or register (name, e-mail, password; through the SMS code
 * of DrabeTroCheckCaptcha when the settings ask for a phone), get a new password by e-mail, or log
 * in with a QQ / weibo account. Extra isRegistActivity: 1 opens the registration form. The user
 * the server sends back is saved, and the screen closes once somebody is logged in.
 */
public class DrabeTroLoginActivity extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private EditText nameEdit, passwordEdit, emailEdit;
	private TextView titleView, switchButton, submitButton;
	/**
	 * The current mode; submit() copies it into a final local, so switching forms during a request
	 * does not change which code is posted.
	 */
	private boolean isRegister;
	/**
	 * Shared by login, registration and third-party sign-in; written by their threads and read by
	 * handler codes 1 and 4.
	 */
	private JSONObject response;
	/**
	 * Written by the recovery thread and read by handler code 3.
	 */
	private SubmitResult passwordResult;
	/**
	 * Exception text from any of the three request kinds, shown by handler code 2.
	 */
	private String errorMessage;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.register(this);
		activity = this;
		ThemeIconUtils.applyTitleBarTheme(activity);
		((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		ThemeIconUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_tv);
		switchButton = (TextView) findViewById(R.id.send_btn);
		switchButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.login_name);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		emailEdit = (EditText) findViewById(R.id.login_email);
		submitButton = (TextView) findViewById(R.id.login_submit);
		submitButton.setOnClickListener(this);
		ThemeIconUtils.applySecondaryThemeToView(activity, R.id.login_submit);
		findViewById(R.id.login_forget).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_sina).setOnClickListener(this);
		findViewById(R.id.login_tencent).setOnClickListener(this);
		// Only the value 1 opens the registration form; a missing extra or any other value gives
		// the login form.
		showForm(getIntent().getIntExtra("isRegistActivity", 0) == 1);
	}

	private void showForm(boolean register) {
		isRegister = register;
		int title = register ? R.string.register_title : R.string.login_title;
		titleView.setText(title);
		submitButton.setText(title);
		switchButton.setText(register ? R.string.login_title : R.string.register_title);
		emailEdit.setVisibility(register ? View.VISIBLE : View.GONE);
		// The forgotten-password link is offered only in login mode.
		findViewById(R.id.login_forget).setVisibility(register ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				close();
				break;
			case R.id.send_btn:
				// Switching only changes labels and visibility, so whatever was typed stays in the
				// fields.
				showForm(!isRegister);
				break;
			case R.id.login_submit:
				submit();
				break;
			case R.id.login_forget:
				showGetPassword();
				break;
			case R.id.login_qq:
				authorize(new QQ(activity));
				break;
			case R.id.login_sina:
				authorize(new SinaWeibo(activity));
				break;
			case R.id.login_tencent:
				authorize(new TencentWeibo(activity));
				break;
		}
	}

	private void submit() {
		final String name = nameEdit.getText().toString().trim();
		// The password is trimmed too, so any spaces around it are dropped before it is sent.
		final String password = passwordEdit.getText().toString().trim();
		final String email = emailEdit.getText().toString().trim();
		final boolean register = isRegister;
		// Checks run in order (name, password, then for registration an empty e-mail and then a
		// bad e-mail), and the first one that fails shows its toast and stops.
		if (AppUtils.isEmpty(name)) {
			AppUtils.showToast(activity, R.string.login_name_empty);
			return;
		}
		if (AppUtils.isEmpty(password)) {
			AppUtils.showToast(activity, R.string.login_password_empty);
			return;
		}
		if (register) {
			if (AppUtils.isEmpty(email)) {
				AppUtils.showToast(activity, R.string.userEmailNotNull);
				return;
			}
			if (!AppUtils.isValidEmail(email)) {
				AppUtils.showToast(activity, R.string.userEmailNotIllegal);
				return;
			}
			// A phone is asked for: the account is created with the SMS code on the next screen.
			if (AppUtils.getAppSettings(activity).getPhoneMode() == 1) {
				Intent intent = new Intent(activity, DrabeTroCheckCaptcha.class);
				intent.putExtra("isRegistActivity", 1);
				intent.putExtra("name", name);
				intent.putExtra("email", email);
				intent.putExtra("password", password);
				// No request is made and this screen is not closed; it waits in the stack until
				// its onResume sees a saved user.
				startActivity(intent);
				ShareNavUtils.applyTransition(activity, 0);
				return;
			}
		}
		// The network is checked only after the SMS branch, so the hand-off to the code screen
		// also works offline.
		if (!AppUtils.isNetworkAvailable(activity)) {
			AppUtils.showToast(activity, R.string.net_isnot_response);
			return;
		}
		new Thread() {
			public void run() {
				try {
					response = register ? DrabeTro.getApiClient().registerSimple(name, email, password)
							: DrabeTro.getApiClient().login(name, password);
					// Codes 1 and 4 share one handler branch and differ only in the success toast.
					AppUtils.sendMessage(handler, register ? 4 : 1);
				} catch (ApiException e) {
					errorMessage = e.getMessage();
					AppUtils.sendMessage(handler, 2);
				}
			}
		}.start();
	}

	private void showGetPassword() {
		View view = getLayoutInflater().inflate(R.layout.activity_get_password, null);
		final EditText nameInput = (EditText) view.findViewById(R.id.getpwd_name);
		final EditText emailInput = (EditText) view.findViewById(R.id.getpwd_email);
		// The dialog's name field starts with whatever is in the login name field.
		nameInput.setText(nameEdit.getText());
		new AlertDialog.Builder(activity).setTitle(R.string.getpwd_title).setView(view)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String name = nameInput.getText().toString().trim();
						final String email = emailInput.getText().toString().trim();
						// The dialog closes when the positive button is pressed, so a failed check
						// only shows a toast, and the dialog has to be opened again.
						if (AppUtils.isEmpty(name)) {
							AppUtils.showToast(activity, R.string.login_name_empty);
						} else if (!AppUtils.isValidEmail(email)) {
							AppUtils.showToast(activity, R.string.userEmailNotIllegal);
						} else if (!AppUtils.isNetworkAvailable(activity)) {
							AppUtils.showToast(activity, R.string.net_isnot_response);
						} else {
							new Thread() {
								public void run() {
									try {
										// The reply goes to passwordResult under code 3; the
										// screen stays open either way.
										passwordResult = DrabeTro.getApiClient().getPassword(name, email);
										AppUtils.sendMessage(handler, 3);
									} catch (ApiException e) {
										errorMessage = e.getMessage();
										AppUtils.sendMessage(handler, 2);
									}
								}
							}.start();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Signs in with the platform's account, then logs in to the server with it. */
	private void authorize(Platform platform) {
		// The network is checked before the platform sign-in starts, so no sign-in is attempted
		// offline.
		if (!AppUtils.isNetworkAvailable(activity)) {
			AppUtils.showToast(activity, R.string.net_isnot_response);
			return;
		}
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(final Platform p, int action, HashMap<String, Object> res) {
				// The server login runs on a thread of its own and reports through the same
				// handler codes as a normal login.
				new Thread() {
					public void run() {
						try {
							String userName = p.getDb().getUserName();
							// The platform's user name serves as both name arguments, and the id
							// is the platform name, a colon and the platform user id; for a
							// platform named QQ with user id 123, that gives "QQ:123".
							response = DrabeTro.getApiClient().thirdPartyLogin(userName, p.getName() + ":" + p.getDb().getUserId(), userName, "", "");
							AppUtils.sendMessage(handler, 1);
						} catch (ApiException e) {
							errorMessage = e.getMessage();
							AppUtils.sendMessage(handler, 2);
						}
					}
				}.start();
			}

			@Override
			public void onError(Platform p, int action, Throwable t) {
				// A sign-in error posts code 5, while a cancel does nothing.
				AppUtils.sendMessage(handler, 5);
			}

			@Override
			public void onCancel(Platform p, int action) {
			}
		});
		// Asks the platform for the current user's profile with a null target; the listener above
		// receives the outcome.
		platform.showUser(null);
	}

	/** 1 login reply, 4 registration reply, 2 request failed, 3 new password reply, 5 sign-in failed. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
				case 4:
					if (response == null) {
						AppUtils.showToast(activity, R.string.DoneFaliuer);
						break;
					}
					try {
						// A true "state" means "data" is turned into a UserInfo and saved;
						// otherwise the server's "message" is shown and the form stays open.
						if (response.getBoolean("state")) {
							AppUtils.saveUserInfo(activity, new UserInfo(response.getJSONObject("data")));
							AppUtils.showToast(activity, msg.what == 1 ? R.string.LoginSuccess : R.string.RegisterSuccess);
							close();
						} else {
							AppUtils.showToast(activity, response.getString("message"));
						}
					} catch (JSONException | DataException e) {
						// Malformed JSON, or user data that UserInfo rejects, gets a generic
						// wrong-data toast.
						AppUtils.showToast(activity, R.string.wrong_data_type);
					}
					break;
				case 2:
					AppUtils.showToast(activity, errorMessage);
					break;
				case 3:
					// A null reply gets a generic failure toast; otherwise the server's message is
					// shown.
					if (passwordResult == null) {
						AppUtils.showToast(activity, R.string.DoneFaliuer);
					} else {
						AppUtils.showToast(activity, passwordResult.getMessage());
					}
					break;
				case 5:
					AppUtils.showToast(activity, R.string.login_third_failed);
					break;
			}
		}
	};

	private void close() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		ShareNavUtils.closeWithSlideOut(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// back from the SMS registration, which saved the new user
		if (AppUtils.getUserInfo(activity).getUserId() != 0) {
			// This also runs on first display, so opening the screen while a user is already saved
			// closes it at once.
			close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key, so close() replaces the default finish.
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removed from the registry before the activity is torn down.
		ActivityRegistry.unregister(this);
		super.onDestroy();
	}
}
