/*
 * Binds a new mobile number to the signed-in user through an SMS code. Two text watchers gate the
 * buttons: sending a code needs a number that passes AppUtils.isValidPhone, and submitting needs a
 * code longer than three characters. Both network calls run on new threads and report back through
 * the handler with code 0 (countdown tick), 1 (submit reply stored in response) or 4 (no network
 * or API failure). A Timer posts code 0 once a second to drive the resend countdown, and cancel,
 * back and submit each stop it. A successful bind updates and saves the user, then finishes with
 * result code 9998.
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

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareNavUtils;
import com.drabetro.mobile.util.ThemeIconUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机号
 */
public class DrabeTroChangPhone extends DrabeTroAbscractActivity implements View.OnClickListener {
    private UserInfo user;  //用户
    private Activity activity; //上下文
    private EditText phoneEditText;               //手机号码
    private EditText checkNumberEditText;          //输入验证码
    /**
     * Written by the submit thread just before it posts message 1, and read only by the handler's
     * case 1.
     */
    private JSONObject response;                  //数据对象
    /**
     * Null until a code is sent successfully; set back to null by cancel, back and submit, but not
     * when the countdown ends on its own.
     */
    private Timer timer = null;                        //定时器
    private String currentPhone;                       //手机号
    private TextView sendCodeTextView;                 //发送验证码控件
    private TextView submitTextView;                   //提交信息控件

    //开启定时任务的时间
    public static int countdownSeconds = 60;
    /**
     * Decremented once per tick in handler case 0 and reset to countdownSeconds when it hits zero
     * or when the user submits.
     */
    int remainingSeconds = countdownSeconds;

    /**
     * 处理倒计时、提交结果和网络不可用的消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:    //发送验证码后按钮不可用并开启定时任务
                    // With countdownSeconds = 60 and ticks every second after a one-second delay,
                    // the first tick at 1s shows 60 and leaves 59, the tick at 60s shows 1 and
                    // leaves 0, and the tick at 61s takes the else branch and restores the button.
                    if (remainingSeconds > 0) {// 倒计时时
                        sendCodeTextView.setClickable(false);
                        sendCodeTextView.setText(remainingSeconds + "秒后重新获取");
                        sendCodeTextView.setTextSize(12);
                        sendCodeTextView.setTextColor(getResources().getColor(R.color.black));
                        sendCodeTextView.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                        remainingSeconds--;
                    } else {//定时任务到时
                        AppUtils.log("时间到");
                        remainingSeconds = countdownSeconds;
                        // The timer is cancelled but not nulled, so later null checks still find
                        // it; cancelling an already cancelled Timer again has no effect.
                        timer.cancel();
                        sendCodeTextView.setTextSize(12);
                        sendCodeTextView.setClickable(true);
                        sendCodeTextView.setText("重新发送验证码");
                        sendCodeTextView.setTextColor(getResources().getColor(R.color.white));
                        ThemeIconUtils.applySecondaryThemeToView(activity,R.id.check_phone_send_tv);
                    }
                    break;
                case 1:   //提交信息后保存
                    try {
                        // The reply must hold boolean "state", plus "mobile" on success or
                        // "message" on failure; a missing key throws JSONException, which is only
                        // printed, so the screen stays as it is.
                        if (response.getBoolean("state")) {
                            user.setMobileVerified("1");
                            user.setMobile(response.getString("mobile"));
                            //保存用户信息
                            AppUtils.saveUserInfo(activity, user);
                            //关闭软键盘
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                            // The launching Intent is reused as the result, and the typed number
                            // goes under "name", the same key the current number arrived under.
                            Intent intent = activity.getIntent();
                            intent.putExtra("name", phoneEditText.getText().toString().trim());
                            // The caller gets 9998 only on a confirmed bind; the cancel and back
                            // paths finish without setting a result.
                            activity.setResult(9998, intent);
                            activity.finish();
                        } else {
                            AppUtils.showAlert(activity, activity.getString(R.string.WenXinTip), response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent by either worker thread when no network is available or its call fails.
                case 4:
                    AppUtils.showAlert(activity, activity.getString(R.string.WenXinTip), activity.getString(R.string.net_isnot_response));
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_captcha;
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn://返回
                // Stopping the timer before finishing keeps further ticks from posting to the
                // handler of a closed screen.
                if (!AppUtils.isNull(timer)) {
                    timer.cancel();
                    timer = null;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                activity.finish();
                ShareNavUtils.applyTransition(activity,1);
                break;
            case R.id.send_check_number:  //提交信息
                // Submitting stops any countdown and at once re-enables the send button with the
                // resend label, so a new code can be requested straight away if this one fails.
                if (!AppUtils.isNull(timer)) {
                    timer.cancel();
                    timer = null;
                }
                remainingSeconds = countdownSeconds;
                sendCodeTextView.setTextSize(12);
                sendCodeTextView.setClickable(true);
                sendCodeTextView.setText("重新发送验证码");
                sendCodeTextView.setTextColor(getResources().getColor(R.color.white));
                sendCodeTextView.setBackgroundResource(R.drawable.setting_use_check_account_press);

                // Both values are read on the UI thread before the worker starts; they are final
                // so the anonymous thread can capture them.
                final String checkNumber = checkNumberEditText.getText().toString().trim();
                final String phone = phoneEditText.getText().toString().trim();
                new Thread() {
                    @Override
                    public void run() {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            try {
                                // Sends the token, the session id, the code and the number. The
                                // result goes into the shared field before message 1 is posted, so
                                // the handler sees it.
                                response = DrabeTro.getApiClient().bindMobile(user.getToken(), AppUtils.getSessionId(activity), checkNumber, phone);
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
                break;
            case R.id.check_phone_send_tv:  //发送验证码
                new Thread() {
                    @Override
                    public void run() {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            try {
                                // Requests a code for the number currently in the field, using the
                                // same session id that submission later passes to bindMobile.
                                JSONObject jsonObject = DrabeTro.getApiClient().sendMessage(AppUtils.getSessionId(activity), phoneEditText.getText().toString().trim());
                                if (jsonObject.getBoolean("state")) {
                                    //开启定时器，先停掉连点发送时已开启的定时器
                                    if (!AppUtils.isNull(timer)) timer.cancel();
                                    // remainingSeconds is not reset here, so sending again during
                                    // a countdown keeps counting from where it stood.
                                    timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            AppUtils.sendMessage(handler, 0);
                                        }
                                    }, 1000, 1000);
                                } else {
                                    // This runs on the worker thread, so the server's message is
                                    // shown through runOnUiThread rather than the handler.
                                    final String message = jsonObject.getString("message");
                                    activity.runOnUiThread(new Runnable() { public void run() { AppUtils.showToast(activity, message); } });
                                }
                            } catch (ApiException e) {
                                e.printStackTrace();
                                AppUtils.sendMessage(handler, 4);
                            } catch (JSONException e) {
                                // A reply without "state" or "message" ends here with no alert,
                                // and no countdown starts.
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.sendMessage(handler, 4);
                        }
                    }
                }.start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the handler, the watchers and the worker threads can reach this activity by
        // name.
        this.activity = this;
        ThemeIconUtils.applyTitleBarTheme(activity);
        // Hides the title bar's send button, since submission uses its own button on this screen.
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        TextView cancel = (TextView) findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText("手机验证");
        ThemeIconUtils.setIconText(activity, cancel, R.string.txicon_goback_btn);
        //手机号码编辑
        phoneEditText = (EditText) findViewById(R.id.check_phone_et);
        //发送验证码
        sendCodeTextView = (TextView) findViewById(R.id.check_phone_send_tv);
        sendCodeTextView.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the lock has to come after it. The watcher
        // unlocks the button once a valid number is typed.
        sendCodeTextView.setClickable(false);
        //监听用户输入
        phoneEditText.addTextChangedListener(new InputWatcher(R.id.check_phone_send_tv));
        //验证码编辑
        checkNumberEditText = (EditText) findViewById(R.id.check_phone_back_et);
        submitTextView = (TextView) findViewById(R.id.send_check_number);
        //监听用户输入
        checkNumberEditText.addTextChangedListener(new InputWatcher(R.id.send_check_number));
        submitTextView.setOnClickListener(this);
        // Likewise locked until the code field holds more than three characters.
        submitTextView.setClickable(false);

        // Kept in currentPhone; the reply sent back uses the typed number instead.
        this.currentPhone = getIntent().getStringExtra("name");
        // Loaded once here; handler case 1 changes this same object and saves it.
        this.user = AppUtils.getUserInfo(activity);
    }

    /**
     * 用户监听输入框的状态，从而改变发送验证吗和提交按钮的可用性
     */
    private class InputWatcher implements TextWatcher {
        private int viewId;  //当前id

        public InputWatcher(int viewId) {
            this.viewId = viewId;
        }

        /**
         * 文本改变的时候会调用
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * 文本之前会调用
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * 文本改变之后会调用
         */
        @Override
        public void afterTextChanged(Editable s) {
            switch (viewId) {
                case R.id.check_phone_send_tv: //手机号码
                    // Any edit resets the label to "发送验证码", even during a countdown; the next tick
                    // then sets the countdown text and locks the button again.
                    if (AppUtils.isValidPhone(phoneEditText.getText().toString().trim())) {
                        sendCodeTextView.setClickable(true);
                        sendCodeTextView.setText("发送验证码");
                        sendCodeTextView.setTextColor(getResources().getColor(R.color.white));
                        ThemeIconUtils.applySecondaryThemeToView(activity,R.id.check_phone_send_tv);
                    } else {
                        sendCodeTextView.setClickable(false);
                        sendCodeTextView.setText("发送验证码");
                        sendCodeTextView.setTextColor(getResources().getColor(R.color.black));
                        sendCodeTextView.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                    }
                    break;
                case R.id.send_check_number://手机验证码
                    String checkNumber = checkNumberEditText.getText().toString().trim();
                    // Example: "123" has length 3 and keeps submit locked, while "1234" unlocks
                    // it; an empty code is locked by either test.
                    if (AppUtils.isEmpty(checkNumber) || checkNumber.length() <= 3) {
                        submitTextView.setClickable(false);
                        submitTextView.setText("提交");
                        submitTextView.setTextColor(getResources().getColor(R.color.black));
                        submitTextView.setBackgroundResource(R.drawable.setting_use_check_account_normal);
                    } else {
                        submitTextView.setClickable(true);
                        submitTextView.setText("提交");
                        submitTextView.setTextColor(getResources().getColor(R.color.white));
                        ThemeIconUtils.applySecondaryThemeToView(activity,R.id.send_check_number);
                    }
                    break;
            }
        }
    }

    /**
     * 退出当前activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back tears down the same way as the cancel button: it stops the timer, hides the
        // keyboard and finishes with the exit transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!AppUtils.isNull(timer)) {
                timer.cancel();
                timer = null;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
            this.finish();
            ShareNavUtils.applyTransition(activity,1);
            // Returning true consumes the key, so the superclass never also handles this back
            // press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
