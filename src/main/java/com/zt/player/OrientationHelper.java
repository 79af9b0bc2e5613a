package com.zt.player;

import android.view.OrientationEventListener;

/**
 * Turning the device to landscape while a video plays enters full screen; turning it back to
 * portrait leaves it. Acts on a change of the device's orientation only, so the full screen button
 * is not undone while the device is held still.
 */
public class OrientationHelper extends OrientationEventListener
{
    private final StandardIjkVideoView videoView;
    private boolean orientationEnable = true;
    /**
     * -1 until the first reading arrives, so the first reading only records the orientation.
     */
    private int lastOrientation = -1;//0 竖屏, 1 横屏

    public OrientationHelper(StandardIjkVideoView videoView)
    {
        super(videoView.getContext());
        this.videoView = videoView;
    }

    public void setOrientationEnable(boolean orientationEnable)
    {
        this.orientationEnable = orientationEnable;
        // The listener runs only while the view is attached and turning is enabled.
        if (orientationEnable && videoView.isAttachedToWindow())
            enable();
        else
            disable();
    }

    /** Follows the view: listens only while the view is attached and turning is enabled. */
    void onAttachChanged(boolean attached)
    {
        if (attached && orientationEnable)
            enable();
        else
            disable();
    }

    @Override
    public void onOrientationChanged(int angle)
    {
        if (angle == ORIENTATION_UNKNOWN)
            return;
        // Example: 61-119 and 241-299 degrees mean landscape, and under 30 or over 330 mean
        // portrait. An angle in between, such as 45, keeps the last value, so a small tilt flips
        // nothing.
        int orientation = (angle > 60 && angle < 120) || (angle > 240 && angle < 300) ? 1 : (angle < 30 || angle > 330) ? 0 : lastOrientation;
        if (orientation == lastOrientation)
            return;
        boolean changed = lastOrientation != -1;
        lastOrientation = orientation;
        // Toggles only on a real change, never in the tiny window, only while playing, and only
        // when full screen differs from the new orientation.
        if (changed && !videoView.isTinyWindow && videoView.isPlaying() && videoView.isFullScreen != (orientation == 1))
            videoView.handleFullScreenBtnClick();
    }
}
