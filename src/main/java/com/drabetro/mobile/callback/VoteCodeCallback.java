package com.drabetro.mobile.callback;

/**
 * Receives what the vote captcha dialog collected: the captcha's id and the code typed.
 */
public class VoteCodeCallback {

    /**
     * Does nothing here; subclasses override it to use the submitted code.
     */
    public void onCodeSubmit(String captchaId, String captchaCode) {
    }
}
