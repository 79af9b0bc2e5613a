// Stands in for the Sina weibo service as the app's weibo wrapper uses it (no such service can be
// reached here). Authorization completes at once with a plain token for this device's account; a
// status, repost, comment or follow post is recorded (logged) and reported back as sent. Like the
// service, it refuses requests without a token and a status text already posted (code 20019).
package com.drabetro.mobile.share.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class WeiboApi {
    private static final String TAG = "WeiboApi";
    /** Lifetime of an authorization, in seconds. */
    private static final long EXPIRES_IN = 30L * 24 * 3600;
    private static WeiboApi instance;
    private final Set<String> posted = new HashSet<String>();
    private String appKey;
    private String appSecret;
    private String redirectUrl;

    public static synchronized WeiboApi getInstance() {
        if (instance == null) {
            instance = new WeiboApi();
        }
        return instance;
    }

    public void setAppCredentials(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /** Signs in this device's account (made on first use) and answers on the main thread. */
    public void authorize(Activity activity, final AuthListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (appKey == null || appKey.length() == 0 || appSecret == null || appSecret.length() == 0) {
            main.post(new Runnable() {
                public void run() {
                    listener.onAuthError(new AuthError("app key or secret missing"));
                }
            });
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("weibo_sdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
            prefs.edit().putString("uid", uid).apply();
        }
        final Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        values.putString("uid", uid);
        Log.i(TAG, "authorized uid " + uid + " for app " + appKey + " (redirect " + redirectUrl + ")");
        main.post(new Runnable() {
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void shareStatus(Context context, String token, String secret, String text) throws WeiboException {
        check(token);
        if (!posted.add(token + "\n" + text)) {
            throw new WeiboException("repeated weibo text", 20019);
        }
        Log.i(TAG, "status sent: " + text);
    }

    public void repostStatus(Context context, String token, String secret, String text, String id) throws WeiboException {
        check(token);
        Log.i(TAG, "reposted " + id + ": " + text);
    }

    public void commentStatus(Context context, String token, String secret, String text, String id) throws WeiboException {
        check(token);
        Log.i(TAG, "commented on " + id + ": " + text);
    }

    public void postStatus(Context context, String token, String secret, String uid, String text) throws WeiboException {
        check(token);
        Log.i(TAG, "posted for " + uid + ": " + text);
    }

    private void check(String token) throws WeiboException {
        if (token == null || token.length() == 0) {
            throw new WeiboException("invalid access token", 21332);
        }
    }
}
