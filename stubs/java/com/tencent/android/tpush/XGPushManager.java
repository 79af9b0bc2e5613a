// Stands in for the Tencent XG push SDK's XGPushManager: registering keeps this device's push token
// (SharedPreferences "xg_push", made on first use) and answers with it on the main thread.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        // No push service is contacted here: the token is a local random value, while the real SDK
        // receives its token from the service.
        final String token = prefs.getString("token", UUID.randomUUID().toString().replace("-", ""));
        prefs.edit().putString("token", token).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static void onActivityStarted(Activity activity) {
        // reports notification taps to the push service: no service here
    }
}
