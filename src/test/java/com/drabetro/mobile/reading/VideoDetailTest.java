/*
 * Tests the video detail player with Robolectric's ShadowVideoView, which loads no real media.
 * play builds the activity for content 301 and keeps its controller and VideoView in fields, so a
 * test can drive the lifecycle later. It then sets a 60000 duration and calls the prepared
 * listener by hand. The tests check play and pause, drag seeking, and full screen with back. They
 * also check that the position is saved to the "data" preferences under "item" on stop and
 * restored on restart, that a seek past the buffer pauses, and that a failed load shows.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The video screen's player: play, pause, seek, full screen, resume position. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    /**
     * Kept so a test can pause, stop and restart this same activity after play returns.
     */
    private ActivityController<DrabeTroVideosDetail> controller;
    private VideoView video;

    /** Opens the video as its list row does and lets the player report it is prepared (60 s long). */
    private DrabeTroVideosDetail play() throws Exception {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
        controller = Robolectric.buildActivity(DrabeTroVideosDetail.class, Reading.listItem(1, 301)).setup();
        video = controller.get().findViewById(R.id.videoview);
        final ShadowVideoView player = shadowOf(video);
        // Waits until the screen has set a video path, which happens only once the content detail
        // is in.
        assertTrue(waitFor(() -> player.getVideoPath() != null, 8000));
        // A 60000 duration means that seek bar progress 50 lands at 30000, shown as 00:30.
        player.setDuration(60000);
        player.getOnPreparedListener().onPrepared(null);
        return controller.get();
    }

    /**
     * Sends a down, move and up sequence 50 apart in time at a fixed y of 100, a horizontal swipe
     * from fromX to toX.
     */
    private void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void playPauseSeekFullScreenAndResume() throws Exception {
        DrabeTroVideosDetail screen = play();
        assertEquals("一分钟看社区图书馆", ((TextView) screen.findViewById(R.id.video_detail_title)).getText().toString());
        assertEquals("https://api.news.example/files/clip.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));   // volume keys keep working
        screen.findViewById(R.id.play_btn).performClick();
        assertFalse(video.isPlaying());
        screen.findViewById(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());
        // A rightward swipe of 240 pixels must move playback forward from 0.
        drag(video, 40, 280);
        int position = video.getCurrentPosition();
        assertTrue(String.valueOf(position), position > 0);
        screen.findViewById(R.id.viewzoom).performClick();
        // The zoom button asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // Back in full screen only returns to portrait; it does not close the screen.
        assertFalse(screen.isFinishing());
        controller.pause().stop();
        // -1 is the default, so a position that was never saved fails the check.
        assertEquals(position, screen.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("item", -1));
        video.seekTo(0); // the player lost its place while the screen was away
        controller.restart().start().resume();
        // The restart path must put the saved position back into the player.
        assertEquals(position, video.getCurrentPosition());
    }

    @Test
    public void seekingPastTheBufferPausesUntilItArrives() throws Exception {
        DrabeTroVideosDetail screen = play();
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // With the bar running to 100, progress 50 is half of 60000, which is 30000. fromUser is
        // true, so it counts as a user seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        assertFalse(video.isPlaying());
        // The buffer starts at 0 percent, so the seek to 30000 is held: playback pauses and the
        // position stays at 0.
        assertEquals(0, video.getCurrentPosition());
        assertEquals("00:30", ((TextView) screen.findViewById(R.id.play_time)).getText().toString());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);   // on to the very end
        ReflectionHelpers.setField(video, "mMediaPlayer", new MediaPlayer());   // the player has buffered it all
        ReflectionHelpers.setField(video, "mCurrentBufferPercentage", 100);
        // Once the buffer covers the target, playback must resume without any further call.
        assertTrue(waitFor(video::isPlaying, 3000));
    }

    /** A video the server no longer has, or the server out of reach: the load failure shows in place of the spinner. */
    @Test
    public void loadFailureShowsInPlaceOfTheSpinner() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
        // The server has no video under 99999.
        assertTrue(failureShown(99999));
        AppTestSupport.serverUnreachable(true);
        try {
            assertTrue(failureShown(301));
        } finally {
            AppTestSupport.serverUnreachable(false);
        }
    }

    private static boolean failureShown(int contentId) {
        Intent intent = new Intent().putExtra("contentid", contentId);
        // The intent carries only contentid, without the list item extra, so there is no article
        // for the screen to show before the request returns.
        DrabeTroVideosDetail screen = Robolectric.buildActivity(DrabeTroVideosDetail.class, intent).setup().get();
        View loading = screen.findViewById(R.id.linelayout);
        // The spinner leaving the VISIBLE state counts as the failure being shown.
        boolean shown = waitFor(() -> loading.getVisibility() != View.VISIBLE, 8000);
        screen.findViewById(R.id.tool_free_imgBtn).performClick();   // nothing to share
        // The result needs both the spinner leaving and the share button answering with the
        // unavailable toast.
        return shown && "该功能暂不可用".equals(ShadowToast.getTextOfLatestToast());
    }
}
