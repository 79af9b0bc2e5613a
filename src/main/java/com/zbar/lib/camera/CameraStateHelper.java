package com.zbar.lib.camera;

/**
 * Hooks run when the camera driver is opened and closed. The scanner keeps nothing else in step
 * with the camera (it uses no torch), so they have nothing to do.
 */
final class CameraStateHelper
{
	/**
	 * These are empty because the scanner keeps nothing in step with the camera.
	 */
	static void onOpened()
	{
	}

	static void onClosed()
	{
	}
}
