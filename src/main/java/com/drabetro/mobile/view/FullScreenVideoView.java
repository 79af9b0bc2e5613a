package com.drabetro.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that takes the size it is given (setVideoSize) instead of the video's aspect, and
 * fills its parent in landscape (setLand).
 */
public class FullScreenVideoView extends VideoView {
    private int videoWidth, videoHeight;
    private boolean land;

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLand(boolean land) {
        this.land = land;
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In landscape, or before any size is set, the view takes the size its parent allows, or 0
        // when the spec is unspecified.
        if (land || videoWidth == 0 || videoHeight == 0) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            // The size given is used exactly, with no regard for the parent's spec or the video's
            // aspect ratio.
            setMeasuredDimension(videoWidth, videoHeight);
        }
    }
}
