// Stands in for the Tencent weibo service as the app's wrapper uses it (no such service can be
// reached here). Authorization completes at once with a plain token for this device's account;
// a share, repost, comment or follow is recorded (logged) and answered as the service does, with
// JSON {"ret":0,"msg":"ok","data":{...}}.
package com.drabetro.mobile.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QqShare {
    private static final String TAG = "QqShare";

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("qq_weibo", Context.MODE_PRIVATE);
    }

    /** Signs in this device's account unless a token is kept. */
    public static void authorize(Activity activity) {
        if (prefs(activity).getString("token", null) == null) {
            prefs(activity).edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
            Log.i(TAG, "authorized");
        }
    }

    /** Drops the kept token and signs in again. */
    public static void reauthorize(Activity activity) {
        prefs(activity).edit().remove("token").apply();
        authorize(activity);
    }

    public static String shareText(Activity activity, String text) {
        return post(activity, "shared: " + text, null);
    }

    public static String repostStatus(Activity activity, String text, String id) {
        return post(activity, "reposted " + id + ": " + text, null);
    }

    public static String commentStatus(Activity activity, String text, String id) {
        return post(activity, "commented on " + id + ": " + text, null);
    }

    /** Follows the named account; data holds that name with true. */
    public static String follow(Activity activity, String name) {
        return post(activity, "followed " + name, name);
    }

    private static String post(Activity activity, String what, String followed) {
        authorize(activity);
        Log.i(TAG, what);
        try {
            JSONObject data = new JSONObject();
            if (followed != null)
                data.put(followed, true);
            return new JSONObject().put("ret", 0).put("msg", "ok").put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
