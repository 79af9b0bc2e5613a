package com.drabetro.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.drabetro.mobile.util.ShareNavUtils;

/**
 * Live player: a VideoView with the system media controller. The path is set first, playback
 * starts on the start button, and back stops it and closes the host activity.
 */
public class VideoPlayView extends FrameLayout {
    private final VideoView videoView;
    private String videoPath;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Media controller attached once, for the lifetime of the view.
        videoView.setMediaController(new MediaController(context));
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /**
     * Toggles playback. The path is loaded only on the first start and then cleared, so later
     * starts resume rather than reload.
     */
    public void handleStartBtnClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            return;
        }
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoPath = null;
        }
        videoView.requestFocus();
        videoView.start();
    }

    public void onBackPressed() {
        // Playback is stopped before the activity finishes.
        videoView.stopPlayback();
        // The view must be inflated with an Activity as its context.
        Activity activity = (Activity) getContext();
        activity.finish();
        ShareNavUtils.applyTransition(activity, 1);
    }
}
