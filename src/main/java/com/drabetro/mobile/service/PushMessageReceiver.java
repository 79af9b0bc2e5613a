package com.drabetro.mobile.service;

import android.content.Context;

import com.drabetro.mobile.util.AppUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * Receives the push service's messages (the JSON text of a PushPayload) and shows each one as a
 * notification while push is switched on in the settings.
 */
public class PushMessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// The setting is read for each message, so turning push off takes effect at once and
		// messages that arrive meanwhile are dropped.
		if (AppUtils.isPushEnabled(context)) {
			new PushNotifier().showNotification(context, message.getContent());
		}
	}
}
