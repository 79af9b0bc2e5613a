package com.zbar.lib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks the camera's preview size (the supported size closest to the screen, both taken in
 * landscape as the camera delivers its frames) and applies it with auto focus and a portrait
 * display.
 */
final class CameraConfigurationManager
{
	private final Context context;
	private Point cameraResolution;

	CameraConfigurationManager(Context context)
	{
		this.context = context;
	}

	void initFromCameraParameters(Camera camera)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The longer screen side is taken as x whichever way the device is held, to match the
		// landscape frame sizes.
		Point screen = new Point(Math.max(metrics.widthPixels, metrics.heightPixels),
				Math.min(metrics.widthPixels, metrics.heightPixels));
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// The camera's current size is kept when it lists no supported sizes.
		Camera.Size best = parameters.getPreviewSize();
		if (sizes != null)
		{
			int bestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes)
			{
				// Example on a 1920x1080 screen: 1920x1080 scores 0 and 1280x720 scores 640+360 =
				// 1000. On a tie the first size in the list wins.
				int diff = Math.abs(size.width - screen.x) + Math.abs(size.height - screen.y);
				if (diff < bestDiff)
				{
					bestDiff = diff;
					best = size;
				}
			}
		}
		cameraResolution = new Point(best.width, best.height);
	}

	void setDesiredCameraParameters(Camera camera)
	{
		Camera.Parameters parameters = camera.getParameters();
		// initFromCameraParameters must have run first, or cameraResolution is null.
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
		{
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		// This turns only the on-screen preview. The frames stay landscape, which is why
		// CaptureActivity swaps x and y when it scales the crop.
		camera.setDisplayOrientation(90);
	}

	/** The preview frame size: x the width, y the height of the (landscape) frames. */
	Point getCameraResolution()
	{
		return cameraResolution;
	}
}
