package com.drabetro.mobile.host;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Android hands getRunningServices' list over as an ArrayList (the app casts it so); Robolectric's shadow returns a
 * CopyOnWriteArrayList. This shadow (robolectric.properties) returns the same services in an ArrayList.
 */
@Implements(ActivityManager.class)
public class ArrayListServices extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        // Copies the shadow's services into an ArrayList, so the app's cast to ArrayList succeeds;
        // maxNum is passed through.
        return new ArrayList<>(super.getRunningServices(maxNum));
    }
}
