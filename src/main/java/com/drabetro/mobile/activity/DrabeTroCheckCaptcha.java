/*
 * Runs an SMS code check for a phone number in one of two modes, chosen from the launching intent:
 * registering a new account, or binding the phone to an existing user. Each API call runs on a new
 * worker thread. The worker stores the reply in the shared response field, then posts a numeric
 * message to the handler, which updates views on the main thread. A java.util.Timer posts a tick
 * each second to drive the resend countdown. Text watchers keep the send and submit buttons
 * disabled until the phone is valid and the code is long enough.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.ThemeIconUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroCheckCaptcha extends DrabeTroAbscractActivity implements View.OnClickListener {
    private Activity activity;
    private EditText phoneEdit;
    /**
     * Set to true only when the intent flag is 1. It selects register instead of bindMobile on
     * submit.
     */
    boolean isRegister = false;
    private TextView sendPhoneView;
    private EditText codeEdit;
    private TextView submitView;
    private UserInfo user;
    /**
     * Written by a submit worker thread just before it posts message 1 or 2, and read by the
     * handler when that message arrives. Message 4 never reads it.
     */
    private JSONObject response;
    /**
     * Null when no countdown is running. The cancel, back and submit paths cancel it and set it
     * back to null. The countdown-end branch only cancels it.
     */
    private Timer timer = null;
    /**
     * Static, so changing it affects every instance. It is also the value the countdown resets to.
     */
    public static int countdownSeconds = 60;
    /**
     * With countdownSeconds at 60, the first tick, 1 s after a successful send, shows 60 and
     * stores 59. The 60th tick shows 1 and stores 0. The 61st tick finds 0 and ends the countdown.
     */
    int remainingSeconds = countdownSeconds;
    //for register
    private String name, email, password;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_captcha;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The timer is stopped before finishing so no more ticks reach the handler. The
            // keyboard is hidden using the phone field's window token.
            case R.id.cancel_btn:
                if (!AppUtils.isNull(timer)) {
                    timer.cancel();
                    timer = null;
                }
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                activity.finish();
                ShareNavUtils.applyTransition(activity, 1);
                break;

            case R.id.check_phone_send_tv:
                // The network check and the API call run off the main thread. The phone text is
                // read inside the worker.
                new Thread() {
                    public void run() {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            try {
                                // The session id and the trimmed phone go to the send-code call.
                                // The reply's "state" boolean decides success.
                                JSONObject response = DrabeTro.getApiClient().sendMessage(AppUtils.getSessionId(activity), phoneEdit.getText().toString().trim());
                                if (response.getBoolean("state")) {
                                    // The countdown only starts after the server accepts the send
                                    // request. A refused request leaves the button clickable and
                                    // shows the server's message. A timer still running from a
                                    // send tapped twice is stopped first.
                                    if (!AppUtils.isNull(timer)) timer.cancel();
                                    timer = new Timer();
                                    // The first tick comes after 1000 ms, then one every 1000 ms.
                                    // The task only posts message 0, because the Timer thread
                                    // cannot touch views and the handler does the update.
                                    timer.schedule(new TimerTask() {

                                        @Override
                                        public void run() {
                                            AppUtils.sendMessage(handler, 0);
                                        }
                                    }, 1000, 1000);
                                } else {
                                    // The message is read on the worker, then handed to
                                    // runOnUiThread because the toast must be shown on the main
                                    // thread.
                                    final String message = response.getString("message");
                                    activity.runOnUiThread(new Runnable() { public void run() { AppUtils.showToast(activity, message); } });
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                                AppUtils.sendMessage(handler, 4);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.sendMessage(handler, 4);
                        }
                    }
                }.start();
                break;

            // Submitting stops any countdown and restores the send button first, so a new code can
            // be requested at once if the check fails.
            case R.id.send_check_number:
                if (!AppUtils.isNull(timer)) {
                    timer.cancel();
                    timer = null;
                }
                remainingSeconds = countdownSeconds;
                sendPhoneView.setTextSize(12f);
                sendPhoneView.setClickable(true);
                sendPhoneView.setText("重新发送验证码");
                sendPhoneView.setTextColor(getResources().getColor(R.color.white));
                sendPhoneView.setBackgroundResource(R.drawable.setting_use_check_account_press);

                // Both fields are read on the main thread and captured as finals for the worker.
                final String code = codeEdit.getText().toString().trim();
                final String phone = phoneEdit.getText().toString().trim();
                if (isRegister) {
                    new Thread() {
                        public void run() {
                            if (AppUtils.isNetworkAvailable(activity)) {
                                try {
                                    // Uses the name, email and password taken from the intent in
                                    // onCreate, plus the typed code and phone. The handler handles
                                    // the result as message 2.
                                    response = DrabeTro.getApiClient().register(AppUtils.getSessionId(activity), name, email, password, code, phone);
                                    AppUtils.sendMessage(handler, 2);
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                    AppUtils.sendMessage(handler, 4);
                                }
                            } else {
                                AppUtils.sendMessage(handler, 4);
                            }
                        }
                    }.start();
                } else {
                    new Thread() {
                        public void run() {
                            if (AppUtils.isNetworkAvailable(activity)) {
                                try {
                                    // Needs user, which onCreate sets only in bind mode from the
                                    // "user" extra. The handler handles the result as message 1.
                                    response = DrabeTro.getApiClient().bindMobile(user.getToken(), AppUtils.getSessionId(activity), code, phone);
                                    AppUtils.sendMessage(handler, 1);
                                } catch (ApiException e) {
                                    e.printStackTrace();
                                    AppUtils.sendMessage(handler, 4);
                                }
                            } else {
                                AppUtils.sendMessage(handler, 4);
                            }
                        }
                    }.start();
                }
                break;
        }

    }

    /**
     * Runs on the main thread and applies the worker results. Message 0 is a countdown tick, 1 is
     * a verify result, 2 is a register result and 4 means no network or a failed call.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick shows the current count and then decrements it, so the label
                    // counts down from countdownSeconds to 1. The button stays unclickable
                    // throughout.
                    if (remainingSeconds > 0) {
                        sendPhoneView.setClickable(false);
                        sendPhoneView.setText(remainingSeconds + "秒后重新获取");
                        sendPhoneView.setTextSize(12f);
                        sendPhoneView.setTextColor(getResources().getColor(R.color.black));
                        sendPhoneView.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                        remainingSeconds--;
                    } else {
                        // The count is reset for the next send, the timer is stopped, and the
                        // button is made clickable again with the secondary theme.
                        AppUtils.log("时间到");
                        remainingSeconds = countdownSeconds;
                        timer.cancel();
                        sendPhoneView.setTextSize(12f);
                        sendPhoneView.setClickable(true);
                        sendPhoneView.setText("重新发送验证码");
                        sendPhoneView.setTextColor(getResources().getColor(R.color.white));
                        ThemeIconUtils.applySecondaryThemeToView(activity, R.id.check_phone_send_tv);
                    }

                    break;
                case 1:
                    try {
                        // On success the user is marked verified with "1". The mobile saved is the
                        // one the server returns, not the typed one, and the activity then closes.
                        if (response.getBoolean("state")) {
                            user.setMobileVerified("1");
                            user.setMobile(response.getString("mobile"));
                            AppUtils.saveUserInfo(activity, user);
                            AppUtils.showToast(activity, activity.getString(R.string.LoginSuccess));
                            ((InputMethodManager) DrabeTroCheckCaptcha.this.getSystemService(INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(DrabeTroCheckCaptcha.this.phoneEdit.getWindowToken(), 0);
                            activity.finish();
                            ShareNavUtils.applyTransition(activity,1);
                        } else {
                            AppUtils.showToast(activity, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        if (response.getBoolean("state")) {
                            // The "data" value is read as a string and parsed as a second JSON
                            // object. A JSONException here, or a DataException from UserInfo, ends
                            // up in the catch below.
                            JSONObject data = new JSONObject(response.getString("data"));
                            UserInfo registeredUser = new UserInfo(data);
                            // If the built user is empty, nothing is saved and the screen stays
                            // open without a toast.
                            if (!AppUtils.isEmpty(registeredUser)) {
                                AppUtils.saveUserInfo(activity, registeredUser);
                                AppUtils.showToast(activity, activity.getString(R.string.RegisterSuccess));
                                ((InputMethodManager) DrabeTroCheckCaptcha.this.getSystemService(INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(DrabeTroCheckCaptcha.this.phoneEdit.getWindowToken(), 0);
                                activity.finish();
                                ShareNavUtils.applyTransition(activity,1);
                            }
                        } else {
                            // One exact server message gets a long toast and closes the screen.
                            // Any other refusal message is shown as it is and the screen stays
                            // open.
                            if (AppUtils.isEqual("您的帐号未审核", response.getString("message"))) {
                                Toast.makeText(activity, "帐号审核中，请耐心等待", Toast.LENGTH_LONG).show();
                                activity.finish();
                                ShareNavUtils.applyTransition(activity, 1);

                            } else
                                AppUtils.showToast(activity, response.getString("message"));
                        }
                    } catch (JSONException|DataException e) {
                        // Any malformed reply, in either parse step, produces the same wrong-data
                        // toast.
                        AppUtils.showToast(activity, activity.getString(R.string.wrong_data_type));
                    }
                    break;
                case 4:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        // The title bar's send button is not used on this screen.
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_tv)).setText("手机验证");
        ThemeIconUtils.setIconText(activity, cancelBtn, R.string.txicon_goback_btn);
        phoneEdit = (EditText) findViewById(R.id.check_phone_et);
        sendPhoneView = (TextView) findViewById(R.id.check_phone_send_tv);
        sendPhoneView.setOnClickListener(this);
        // Both buttons start unclickable. The text watchers are the only code that enables them.
        sendPhoneView.setClickable(false);
        phoneEdit.addTextChangedListener(new CaptchaTextWatcher(R.id.check_phone_send_tv));
        codeEdit = (EditText) findViewById(R.id.check_phone_back_et);
        submitView = (TextView) findViewById(R.id.send_check_number);
        codeEdit.addTextChangedListener(new CaptchaTextWatcher(R.id.send_check_number));
        submitView.setOnClickListener(this);
        submitView.setClickable(false);

        Intent intent = getIntent();
        // A missing extra gives 2, so only an explicit 1 selects register mode. Any other value
        // means bind mode.
        int flag = intent.getIntExtra("isRegistActivity", 2);
        if (1 == flag) {
            isRegister = true;
            name = intent.getStringExtra("name");
            email = intent.getStringExtra("email");
            password = intent.getStringExtra("password");
        } else {
            user = (UserInfo) intent.getSerializableExtra("user");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same cleanup as the cancel button: it stops the timer, hides the
        // keyboard and closes with the same transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!AppUtils.isNull(timer)) {
                timer.cancel();
                timer = null;
            }
            ((InputMethodManager) DrabeTroCheckCaptcha.this.getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(DrabeTroCheckCaptcha.this.phoneEdit.getWindowToken(), 0);
            finish();
            ShareNavUtils.applyTransition(activity,1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One watcher class serves both fields. viewId names the button to update, not the field that
     * was edited, and each branch re-reads its own field.
     */
    private class CaptchaTextWatcher implements TextWatcher {
        private int viewId;

        public CaptchaTextWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (viewId) {
                case R.id.check_phone_send_tv:
                    // Validity is decided by AppUtils.isValidPhone on the trimmed text. The button
                    // label stays the same, and only clickability and colours change.
                    if(!AppUtils.isValidPhone(phoneEdit.getText().toString().trim())){
                        sendPhoneView.setClickable(false);
                        sendPhoneView.setText("发送验证码");
                        sendPhoneView.setTextColor(getResources().getColor(R.color.black));
                        sendPhoneView.setBackgroundResource(R.drawable.setting_use_check_account_normal);

                    } else {
                        sendPhoneView.setClickable(true);
                        sendPhoneView.setText("发送验证码");
                        sendPhoneView.setTextColor(getResources().getColor(R.color.white));
                        ThemeIconUtils.applySecondaryThemeToView(activity, R.id.check_phone_send_tv);
                    }
                        break;
                case R.id.send_check_number:
                    String value = codeEdit.getText().toString().trim();
                    // A code needs at least 4 trimmed characters: "123" keeps submit disabled,
                    // "1234" enables it.
                    if(AppUtils.isEmpty(value)||value.length()<=3){
                        submitView.setClickable(false);
                        submitView.setText("提交");
                        submitView.setTextColor(getResources().getColor(R.color.black));
                        submitView.setBackgroundResource(R.drawable.setting_use_check_account_normal);

                    }else{
                        submitView.setClickable(true);
                        submitView.setText("提交");
                        submitView.setTextColor(getResources().getColor(R.color.white));
                        ThemeIconUtils.applySecondaryThemeToView(activity,R.id.send_check_number);
                    }
                    break;
            }
        }
    }
}
