/*
 * Loads a vote captcha on a background thread as soon as the dialog is built, and again on a tap
 * on the picture or on a confirm with no captcha. The thread stores the result in seccode and
 * posts 1 or 0 to the handler, which shows the picture or a failure toast. Confirm needs a
 * non-blank code and a loaded captcha before it dismisses and calls the callback.
 */
package com.drabetro.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.callback.VoteCodeCallback;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.model.VoteSeccode;
import com.drabetro.mobile.util.AppUtils;

/**
 * Captcha dialog of a vote: shows the captcha picture of DrabeTroApi.getVoteSeccode (a tap on it
 * fetches a new one) and hands the captcha id and the typed code to the callback on confirm.
 */
public class VoteCodeDialog extends Dialog implements View.OnClickListener {
    public EditText codeInput;
    private final Activity activity;
    private final VoteCodeCallback callback;
    private final int contentId;
    private final ImageView codeImage;
    /**
     * Written by the loader thread and read on the main thread; it is null until a load succeeds
     * and again after a failed one.
     */
    private VoteSeccode seccode;

    /**
     * Bound to the looper of the thread that builds the dialog, which is where the picture and
     * toast are shown.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                AppUtils.displayImage(AppUtils.getImageLoader(), seccode.getImageUrl(), codeImage, AppUtils.getPlaceholder(R.drawable.weibo_default_pic));
                break;
            case 0:
                AppUtils.showToast(activity, activity.getString(R.string.adapter_vote_code_fail));
                break;
            }
        }
    };

    public VoteCodeDialog(Activity activity, VoteCodeCallback callback, int contentId) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.contentId = contentId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adapter_vote_code_dialog);
        codeInput = (EditText) findViewById(R.id.adapter_vote_code_input);
        codeImage = (ImageView) findViewById(R.id.adapter_vote_code_image);
        codeImage.setOnClickListener(this);
        findViewById(R.id.adapter_vote_code_ok).setOnClickListener(this);
        findViewById(R.id.adapter_vote_code_cancel).setOnClickListener(this);
        loadCode();
    }

    private void loadCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An ApiException clears any earlier captcha, so after a failed reload,
                    // confirm fetches again instead of submitting an old id.
                    seccode = DrabeTro.getApiClient().getVoteSeccode(contentId);
                } catch (ApiException e) {
                    seccode = null;
                }
                AppUtils.sendMessage(handler, seccode == null ? 0 : 1);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.adapter_vote_code_image:
            loadCode();
            break;
        case R.id.adapter_vote_code_cancel:
            dismiss();
            break;
        case R.id.adapter_vote_code_ok:
            // Leading and trailing spaces are dropped, so a code of only spaces is checked as an
            // empty string.
            String code = codeInput.getText().toString().trim();
            if (AppUtils.isEmpty(code)) {
                AppUtils.showToast(activity, activity.getString(R.string.adapter_vote_code_empty));
            } else if (seccode == null) {
                // With no captcha loaded, confirm fetches one and keeps the dialog open; the typed
                // code stays in the field.
                loadCode();
            } else {
                dismiss();
                callback.onCodeSubmit(seccode.getId(), code);
            }
            break;
        }
    }
}
