package com.zbar.lib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take preview-sized images, which are used for
 * both preview and decoding.
 */
public final class CameraManager
{

	/**
	 * Set once at class load; every SDK level check in this class reads this copy.
	 */
	static final int SDK_INT;

	static
	{
		int sdkInt;
		try
		{
			sdkInt = Build.VERSION.SDK_INT;
		}
		catch (NumberFormatException nfe)
		{
			// If reading the level throws, 10000 is used, so every SDK_INT > n check here takes
			// the newer path.
			sdkInt = 10000;
		}
		SDK_INT = sdkInt;
	}

	private static CameraManager instance;
	private final CameraConfigurationManager configManager;
	private Camera camera;
	private boolean previewing;
	private final boolean useOneShotPreview;
	private final PreviewFrameHandler previewCallback;
	/** Autofocus callbacks arrive here, and are dispatched to the Handler which requested them. */
	private final AutoFocusCallback autoFocusHandler;

	private boolean configured;

	/**
	 * Returns the CameraManager created by {@link #initialize(Context)}, or null if none was created.
	 */
	public static CameraManager getInstance()
	{
		return instance;
	}

	/**
	 * Only the first call creates the manager; later calls are ignored, even with a different
	 * Context. Until then getInstance() returns null.
	 */
	public static void initialize(Context context)
	{
		if (instance == null)
		{
			instance = new CameraManager(context);
		}
	}

	/**
	 * Preconditions: a non-null Activity
	 * 
	 * Postconditions: a non-null CameraManager has been created for this application
	 */
	private CameraManager(Context context)
	{

		this.configManager = new CameraConfigurationManager(context);

		// The one shot preview callback is only used above API level 3; otherwise the repeating
		// preview callback is used.
		useOneShotPreview = SDK_INT > 3;
		previewCallback = new PreviewFrameHandler(configManager, useOneShotPreview);
		autoFocusHandler = new AutoFocusCallback();
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 * 
	 * Preconditions: a SurfaceHolder was created to preview on.
	 * 
	 * Postconditions: {@link #closeDriver()} should be called to release the camera resources.
	 * 
	 * @param holder
	 *            The surface object which the camera will draw preview frames into.
	 * @throws IOException
	 *             Indicates the camera driver failed to open.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException
	{
		// No-op while a camera is already held. Close first to reopen.
		if (camera == null)
		{
			camera = Camera.open();
			if (camera == null)
			{
				// A null camera from Camera.open() is reported as an IOException, so callers
				// handle only one failure path.
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			// Reading the camera's capabilities happens once per manager, even across close and
			// reopen. The desired parameters below are applied on every open.
			if (!configured)
			{
				configured = true;
				configManager.initFromCameraParameters(camera);
			}
			configManager.setDesiredCameraParameters(camera);
			CameraStateHelper.onOpened();
		}
	}


	public Point getCameraResolution()
	{
		return configManager.getCameraResolution();
	}

	/**
	 * Asks the camera hardware to perform an autofocus.
	 * 
	 * @param handler
	 *            The Handler to notify when the autofocus completes.
	 * @param message
	 *            The message to deliver.
	 */
	public void requestAutoFocus(Handler handler, int message)
	{
		// Ignored unless the camera is open and previewing. The handler is replaced, not queued,
		// so only the latest requester is notified.
		if (camera != null && previewing)
		{
			autoFocusHandler.setHandler(handler, message);
			camera.autoFocus(autoFocusHandler);
		}
	}

	/**
	 * Closes the camera driver if still in use.
	 */
	public void closeDriver()
	{
		if (camera != null)
		{
			// Paired with onOpened() in openDriver(); both run only when a camera is actually
			// held.
			CameraStateHelper.onClosed();
			camera.release();
			camera = null;
		}
	}

	public void startPreview()
	{
		if (camera != null && !previewing)
		{
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview()
	{
		if (camera != null && previewing)
		{
			// A repeating callback keeps firing until it is cleared, so it is removed before
			// stopping. A one-shot callback needs no clearing.
			if (!useOneShotPreview)
			{
				camera.setPreviewCallback(null);
			}
			camera.stopPreview();
			// Both callbacks lose their handlers here; a later request must set them again.
			previewCallback.setHandler(null, 0);
			autoFocusHandler.setHandler(null, 0);
			previewing = false;
		}
	}


	/**
	 * With the one-shot callback each call yields a single frame, so the caller must request again
	 * after every decode.
	 */
	public void requestPreviewFrame(Handler handler, int message)
	{
		if (camera != null && previewing)
		{
			previewCallback.setHandler(handler, message);
			if (useOneShotPreview)
			{
				camera.setOneShotPreviewCallback(previewCallback);
			}
			else
			{
				camera.setPreviewCallback(previewCallback);
			}
		}
	}

}
