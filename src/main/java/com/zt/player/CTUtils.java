/*
 * Static helpers for views that find the Activity behind a Context and read sizes from the
 * context's resources: the status bar height and the screen width, both in pixels.
 */
package com.zt.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class CTUtils
{
    /** The activity a view's context belongs to, or null. */
    public static Activity getActivity(Context context)
    {
        // Unwraps one ContextWrapper layer per step and stops at the first Activity or at a
        // context that wraps nothing further.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    public static boolean isActivityFinishing(Context context)
    {
        Activity activity = getActivity(context);
        return activity != null && activity.isFinishing();
    }

    public static int getStatusBarHeight(Context context)
    {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource gives id 0, so the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
