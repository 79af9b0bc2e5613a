package com.zbar.lib.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Tells the Handler that asked for an auto focus when it is done (obj: whether it succeeded), a
 * moment later so that the next focus pass does not follow at once.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback
{
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
	private Handler handler;
	private int message;

	void setHandler(Handler handler, int message)
	{
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		if (handler != null)
		{
			// obj is a Boolean. The delay spaces the focus passes 1.5 s apart.
			handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL_MS);
			// Cleared so that one request yields one message. The next focus pass needs setHandler
			// again.
			handler = null;
		}
	}
}
