package com.zbar.lib.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the Handler that asked for it: the message carries the frame as obj
 * and its width and height as arg1 and arg2.
 */
final class PreviewFrameHandler implements Camera.PreviewCallback
{
	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreview;
	private Handler handler;
	private int message;

	PreviewFrameHandler(CameraConfigurationManager configManager, boolean useOneShotPreview)
	{
		this.configManager = configManager;
		this.useOneShotPreview = useOneShotPreview;
	}

	void setHandler(Handler handler, int message)
	{
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// A repeating callback is removed after its first frame, so either way one frame arrives
		// per request.
		if (!useOneShotPreview)
		{
			camera.setPreviewCallback(null);
		}
		if (handler != null)
		{
			Point resolution = configManager.getCameraResolution();
			handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
			// Cleared so that a frame arriving before the next setHandler is dropped.
			handler = null;
		}
	}
}
