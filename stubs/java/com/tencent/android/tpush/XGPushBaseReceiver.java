// Stands in for the Tencent XG push SDK's XGPushBaseReceiver: the app's push receiver. The push
// service's broadcast (ACTION_PUSH_MESSAGE, extra "content") is handed to onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only pushed text messages are passed on; the real receiver also reports registration
        // results and notification clicks and shows.
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
