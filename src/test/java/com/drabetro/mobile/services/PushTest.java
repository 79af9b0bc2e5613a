/*
 * Feeds push messages in through XGPushDelivery.deliver, the way the push service hands them over,
 * then reads the notification from the shadow NotificationManager and fires its content intent.
 * Every test starts the host and local server in setUp. nextStarted takes started activities off
 * the application's queue one at a time. The cold-start test builds each one itself to walk from
 * the start screen through the tab screen to the detail screen.
 */
package com.drabetro.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.activity.DrabeTroActionDetail;
import com.drabetro.mobile.activity.DrabeTroStart;
import com.drabetro.mobile.activity.DrabeTroVoteDetail;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.util.AppUtils;
import com.tencent.android.tpush.XGPushDelivery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A push (delivered as the push service does) shows a notification; a tap opens the content. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    /**
     * Delivery may post work to the main thread, so the looper is idled before the notification is
     * read.
     */
    private void push(String json) {
        XGPushDelivery.deliver(app, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 8000 ms for a started activity, then removes it from the queue so the next call
     * sees the one after it.
     */
    private Intent nextStarted() {
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 8000));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapColdStartsAppThenOpensContentAfterDelay() throws Exception {
        push("{\"contentid\":701,\"modelid\":7,\"title\":\"周末亲子阅读会\"}");
        // Sending the notification's PendingIntent is the user's tap.
        shadowOf(nm).getNotification(0).contentIntent.send();
        Intent launch = nextStarted();
        assertEquals(DrabeTroStart.class.getName(), launch.getComponent().getClassName());
        // With the app cold, the tap launches the start screen first; the tab screen it starts has
        // to be built before the detail screen is started.
        Robolectric.buildActivity(DrabeTroStart.class, launch).setup();
        Robolectric.buildActivity(DrabeTroTabActivity.class, nextStarted()).setup();
        Intent detail = nextStarted();
        assertEquals(DrabeTroActionDetail.class.getName(), detail.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DrabeTroActionDetail.class, detail).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen.getWindow().getDecorView())
                .contains("周末亲子阅读会"), 8000));
        // Opening the content from the push marks content 701 as read.
        assertTrue(ChannelDao.isContentRead(app, 701));
        // A second start of the app must not open the same push again: no activity may start
        // within 2000 ms.
        Robolectric.buildActivity(DrabeTroStart.class, launch).setup();
        Robolectric.buildActivity(DrabeTroTabActivity.class, nextStarted()).setup();
        assertFalse("the push opens once", AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 2000));
    }

    @Test
    public void tapWhileAppInFrontOpensContentAtOnce() throws Exception {
        // A running task whose top is the tab screen makes the app count as in front, so the tap
        // is expected to open the detail directly, without the start screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, DrabeTroTabActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        push("{\"contentid\":801,\"modelid\":8}");
        shadowOf(nm).getNotification(0).contentIntent.send();
        Intent detail = nextStarted();
        // With this payload, model id 8 leads to the vote detail, while model id 7 above led to
        // the action detail; the content id travels as an int extra.
        assertEquals(DrabeTroVoteDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(801, detail.getIntExtra("contentid", 0));
        assertTrue(ChannelDao.isContentRead(app, 801));
    }

    /** A push whose text is no message still shows, and a tap opens the app. */
    @Test
    public void tapOnUnreadablePushOpensTheApp() throws Exception {
        push("新版本已发布");
        // The saved intent is read without sending it, to check that a broadcast receiver is
        // declared for it.
        Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertFalse("a receiver gets the tap", app.getPackageManager().queryBroadcastReceivers(tap, 0).isEmpty());
        shadowOf(nm).getNotification(0).contentIntent.send();
        assertEquals(DrabeTroStart.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void repeatedOrSwitchedOffPushShowsNothing() {
        push("{\"contentid\":101,\"modelid\":1}");
        assertNotNull(shadowOf(nm).getNotification(0));
        // Cleared, so a notification at id 0 afterwards could only come from the repeated push;
        // none is expected.
        nm.cancelAll();
        push("{\"contentid\":101,\"modelid\":1}");
        assertNull(shadowOf(nm).getNotification(0));
        // With push switched off, even a new content id must show nothing.
        AppUtils.setPushEnabled(app, false);
        push("{\"contentid\":102,\"modelid\":1}");
        assertNull(shadowOf(nm).getNotification(0));
    }
}
