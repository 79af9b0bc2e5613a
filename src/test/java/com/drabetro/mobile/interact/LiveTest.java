/*
 * Drives the live tab end to end through Robolectric: the list screen is opened as the discover
 * grid opens it, its paging end is checked, and a row tap builds the detail screen from the
 * started intent. One test plays an on-air live and checks that the VideoView gets the clip path,
 * starts, and stops on back. The other opens a live that is not on air and checks that it refuses
 * with an alert. Both tests rely on the server that setUp starts before each test.
 */
package com.drabetro.mobile.interact;

import static com.drabetro.mobile.interact.InteractSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroLives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

/** Lives: the live tab's list (DrabeTroLives) and a live with its player (DrabeTroLivesDetail). */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void setUp() {
        // Runs before every test, host first and then the server, so the list and detail screens
        // below load their data from the running server.
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    @Test
    public void listOpenAndPlay() {
        // A null type is passed because the live list is opened without a type extra; openList
        // returns only once the list shows more than one row.
        Activity lives = openList(DrabeTroLives.class, null);
        // Scrolls to the end twice; the row count must stay unchanged and the footer must show its
        // no-more-data text.
        assertPagingEnds(lives);
        // Returning false means the activity did not consume the key, so the system still handles
        // volume.
        assertFalse(lives.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));   // volume keys keep working
        // Opens a fresh list screen, taps the row with this title and builds the detail screen
        // from the intent that the tap started.
        Activity live = openFromList(DrabeTroLives.class, null, "市业余篮球联赛揭幕战直播");
        List<String> shown = AppTestSupport.visibleTexts(live.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("本台体育频道") && shown.contains("本届联赛揭幕战由卫冕冠军对阵新军。"));
        // After play the placeholder surfaceView is hidden and play_view's first child is the
        // VideoView checked below.
        live.findViewById(R.id.vedio_play_btn).performClick();
        assertEquals(View.GONE, live.findViewById(R.id.surfaceView).getVisibility());
        VideoView video = (VideoView) ((ViewGroup) live.findViewById(R.id.play_view)).getChildAt(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals("https://api.news.example/files/clip.mp4", player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertFalse(live.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back must both stop the player (STOP state) and finish the screen.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertTrue(live.isFinishing());
    }

    /** A live that is not on air (status 0) refuses to play. */
    @Test
    public void notOnAir() {
        // This live is opened by its title from the same list, so the test depends on the server
        // listing it.
        Activity live = openFromList(DrabeTroLives.class, null, "话剧《晚风》首演回放");
        // The tap raises the alert instead of starting playback; surfaceView staying visible shows
        // that no player replaced it.
        live.findViewById(R.id.send_btn).performClick();
        assertEquals("该视频无法播放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.surfaceView).getVisibility());
    }
}
