// Stands in for the Tencent XG push service's delivery: a message sent to this device (from the push
// console) reaches the app's XGPushBaseReceiver as the ACTION_PUSH_MESSAGE broadcast.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushDelivery {

    public static void deliver(Context context, String content) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .setPackage(context.getPackageName()).putExtra("content", content));
    }
}
