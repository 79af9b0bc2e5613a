/*
 * Exercises the player classes under Robolectric against a fake media source registered in setUp,
 * inside a plain host activity. The audio test sends commands over the default EventBus and
 * records the states the player posts back. The window test moves a video view between the page,
 * the floating window opened through FloatVideoService and full screen. The list test moves the
 * shared list player from row to row. After commands the main looper is idled, so posted work has
 * run before assertions.
 */
package com.drabetro.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import com.drabetro.common.VideoStateEvent;
import com.drabetro.common.VideoStateUpdate;
import com.drabetro.mobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.player.AudioIjkView;
import com.zt.player.FloatVideoService;
import com.zt.player.IjkVideoPlayerManager;
import com.zt.player.StandardIjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player (com.zt.player): audio over the bus, the floating window, the list player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Registered with ShadowMediaPlayer in setUp; without media info registered for a source, the
     * shadow player cannot load it.
     */
    private static final String URL = "https://api.news.example/files/clip.mp4";
    private Activity activity;

    /** Listens on the bus for the audio player's state. */
    public static class StateListener {
        /**
         * State codes in the order the events arrive; the test reads them only after idling the
         * looper.
         */
        final List<Integer> states = new ArrayList<>();

        /**
         * Subscribed by method name in the audio test, so renaming this method breaks the
         * registration.
         */
        public void onState(VideoStateEvent event) {
            states.add(event.state);
        }
    }

    @Before
    public void setUp() {
        // MediaInfo(3000, 0) gives the clip a 3000 ms duration and no preparation delay, so
        // players given URL prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Views that are currently added through the window manager, read from Robolectric's shadow;
     * the test uses them to tell whether the video sits in the floating window.
     */
    private static List<View> windowViews(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void audioPlayerFollowsBusCommandsAndReportsItsState() {
        AudioIjkView audio = new AudioIjkView(activity);
        StateListener listener = new StateListener();
        EventBus.getDefault().register(listener, "onState", VideoStateEvent.class);
        EventBus.getDefault().post(new VideoStateUpdate(1, URL));
        // Idled between the first command and the next two, so the first play is handled on its
        // own.
        idle();
        EventBus.getDefault().post(new VideoStateUpdate(2, URL));
        EventBus.getDefault().post(new VideoStateUpdate(1, URL));
        // Advancing the clock 4 s moves playback past the 3000 ms duration from setUp; only after
        // that does the list hold its fourth state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of(1, 2, 1, 3), listener.states);
        audio.onDestroy();
        // After onDestroy a further play command must add no state, so the count stays at the four
        // seen before.
        EventBus.getDefault().post(new VideoStateUpdate(1, URL));
        idle();
        assertEquals(4, listener.states.size());
        // Unregistered so the listener does not outlive the test on the shared default bus.
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void tinyWindowButtonsMoveVideoBetweenPageWindowAndFullScreen() {
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        StandardIjkVideoView video = new StandardIjkVideoView(activity);
        page.addView(video, new ViewGroup.LayoutParams(300, 200));
        // Attaching the video view is expected to start FloatVideoService; the service is built
        // and created from that same intent so the floating window can be shown.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatVideoService.class.getName(), started.getComponent().getClassName());
        ServiceController<FloatVideoService> service = Robolectric.buildService(FloatVideoService.class, started).create();
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        ViewGroup content = activity.findViewById(android.R.id.content);

        video.findViewById(R.id.player_tiny).performClick();
        assertTrue(video.isTinyWindow);
        assertTrue(windowViews(wm).contains(video));
        // Tiny, then full screen: the view moves from the floating window to the activity's
        // content root, and the window no longer holds it.
        video.findViewById(R.id.player_full_screen).performClick();
        assertSame(content, video.getParent());
        assertFalse(windowViews(wm).contains(video));
        // Full screen pressed again returns the view to the floating window.
        video.findViewById(R.id.player_full_screen).performClick();
        assertTrue(windowViews(wm).contains(video));
        // Tiny pressed again puts the view back in its original page, with the 300-pixel width it
        // was added with.
        video.findViewById(R.id.player_tiny).performClick();
        assertSame(page, video.getParent());
        assertEquals(300, video.getLayoutParams().width);
        assertFalse(windowViews(wm).contains(video));
        service.destroy();
    }

    @Test
    public void listPlayerPlaysInTappedRowAndMovesToNextRow() {
        // A framework id reused for every row's container because the test has no layout of its
        // own; rows share the id, so each lookup goes through a specific row.
        final int containerId = android.R.id.widget_frame;
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, List.of("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is a new frame holding a 300x200 container, so the player has somewhere
                // to attach in any row.
                FrameLayout row = new FrameLayout(activity);
                FrameLayout container = new FrameLayout(activity);
                container.setId(containerId);
                row.addView(container, new ViewGroup.LayoutParams(300, 200));
                return row;
            }
        });
        activity.setContentView(list);
        // Idled so the ListView has laid its rows out as children before the manager is pointed at
        // position 1.
        idle();
        IjkVideoPlayerManager manager = IjkVideoPlayerManager.getInstance();
        // Position 1 with a thumbnail URL: the player is expected as the first child of row 1's
        // container, playing, with its thumbnail hidden.
        manager.listVideoPlayer(list, containerId, 1, URL, "视频", "https://api.news.example/files/thumb-red.png",
                ImageLoader.getInstance(), false);
        idle();
        ViewGroup row1 = list.getChildAt(1).findViewById(containerId);
        assertSame(manager.getCurrentVideoPlayer(), row1.getChildAt(0));
        assertTrue(manager.getCurrentVideoPlayer().isPlaying());
        assertEquals(View.GONE, manager.getCurrentVideoPlayer().thumbView.getVisibility());
        // Moving to position 2 empties row 1's container and puts the current player under row 2,
        // and the manager records 2 as its position.
        manager.listVideoPlayer(list, containerId, 2, URL, "视频", "", ImageLoader.getInstance(), false);
        idle();
        assertEquals(0, row1.getChildCount());
        assertSame(manager.getCurrentVideoPlayer(), ((ViewGroup) list.getChildAt(2).findViewById(containerId)).getChildAt(0));
        assertEquals(2, manager.getCurrPos());
        manager.getCurrentVideoPlayer().findViewById(R.id.player_full_screen).performClick();
        assertTrue(manager.isFullScreen());
        // onBackKeyPressed returns true when it leaves full screen, and the player is expected
        // back in row 2 afterwards.
        assertTrue(manager.onBackKeyPressed());
        assertSame(manager.getCurrentVideoPlayer(), ((ViewGroup) list.getChildAt(2).findViewById(containerId)).getChildAt(0));
        manager.onPause();
        // onPause is expected to stop playback without removing the player.
        assertFalse(manager.getCurrentVideoPlayer().isPlaying());
        manager.destroy();
    }
}
