package com.drabetro.mobile.view.drag;

import android.app.Activity;
import android.content.res.Resources;
import android.view.WindowManager;

/**
 * What a DragGrid needs from the window: the height of the status bar above the activity's
 * window, to turn screen coordinates into the coordinates of the floating drag image.
 */
public class DragHelper {
    /**
     * Stays 0 until init runs. DragGrid reads it on every drag.
     */
    public static int statusBarHeight;

    public static void init(Activity activity) {
        boolean fullScreen = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // A fullscreen window has no status bar above it. An id of 0 means the platform has no
        // such resource.
        statusBarHeight = fullScreen || id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
