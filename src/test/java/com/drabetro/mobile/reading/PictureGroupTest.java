/*
 * Covers the picture group screen for group 201 and the picture news reader reached from the
 * picture list. In the group, the counter reads " / 3". Selecting page 4 falls back to page 3 and
 * selecting page 0 finishes the screen, so pages 1 to 3 hold the pictures and the two ends act as
 * edges. The reader test checks that paging onto the last page swaps in a new adapter for the next
 * item of PullToRefreshSampleActivity's static item list. A content id the server lacks must leave
 * saving and sharing unavailable.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.open;
import static com.drabetro.mobile.AppTestSupport.waitFor;
import static com.drabetro.mobile.reading.Reading.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.activity.DrabeTroGroupPicsNewsDetail;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Paging through a picture group and saving a picture; the picture news reader. */
@RunWith(RobolectricTestRunner.class)
public class PictureGroupTest {

    /**
     * Returns the text of the TextView with that id; the cast fails if the view is some other
     * kind.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pageThroughAGroupAndSaveAPicture() throws Exception {
        // Saving writes to external storage, so it must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final DrabeTroGroupPicsDetail screen = open(DrabeTroGroupPicsDetail.class, Reading.listItem(1, 201));
        final ViewPager pager = screen.findViewById(R.id.guidePages);
        assertTrue(waitFor(() -> pager.getAdapter() != null, 8000));
        // Lets work posted to the main looper within the next 200 ms run before the caption and
        // counter are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("老城街巷覆上一层薄雪。", text(screen, R.id.image_note));
        assertEquals("1", text(screen, R.id.photo_current_size));
        assertEquals(" / 3", text(screen, R.id.photo_size));
        // onKeyDown returns false for a volume key, so the system still handles it.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The caption follows the page that is selected.
        pager.setCurrentItem(2);
        assertEquals("清晨的石桥。", text(screen, R.id.image_note));
        screen.findViewById(R.id.tool_comment_download).performClick();
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功："), 8000));
        // The toast text after the prefix is the saved file's path; a non-empty file there shows
        // the picture was written.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("保存成功：".length())).length() > 0);
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Asking for page 4, the edge past the last picture, lands back on page 3.
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Moving onto page 0, the leading edge, closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pictureNewsReaderStepsOnToTheNextGroup() throws Exception {
        final PullToRefreshSampleActivity list = open(PullToRefreshSampleActivity.class, new Intent());
        // At least two items are needed, because the test steps from the first group on to the
        // second.
        assertTrue(waitFor(() -> PullToRefreshSampleActivity.getItemList().size() > 1, 8000));
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.picture_list)).getRefreshableView();
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        final DrabeTroGroupPicsNewsDetail screen = open(DrabeTroGroupPicsNewsDetail.class, next(list));
        final ViewPager pager = screen.findViewById(R.id.guidePages);
        assertTrue(waitFor(() -> pager.getAdapter() != null, 8000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PullToRefreshSampleActivity.getItemList().get(0).getTitle(), text(screen, R.id.image_title));
        int last = pager.getAdapter().getCount() - 1;
        // The current adapter is kept, so the test can tell when paging past the last picture
        // replaces it.
        final Object first = pager.getAdapter();
        pager.setCurrentItem(last);
        // Reaching the last page loads the next group, which shows up as a different adapter
        // object.
        assertTrue(waitFor(() -> pager.getAdapter() != first, 8000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PullToRefreshSampleActivity.getItemList().get(1).getTitle(), text(screen, R.id.image_title));
        screen.findViewById(R.id.tool_favorite_imgBtn).performClick();
        // The favourite stored is the group now shown, the second item, not the one first opened.
        assertEquals(PullToRefreshSampleActivity.getItemList().get(1).getTitle(), new FavDBHelper(screen).getAll().get(0).getTitle());
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void aGroupGoneFromTheServerIsReportedAndNeitherSavedNorShared() throws Exception {
        // The intent is built by hand, because Reading.listItem throws an AssertionError for an id
        // it cannot find in the list.
        DrabeTroGroupPicsDetail screen = open(DrabeTroGroupPicsDetail.class, new Intent().putExtra("contentid", 999));
        assertTrue(waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 8000));
        for (int button : new int[] {R.id.tool_comment_download, R.id.tool_free_imgBtn}) {
            // Reset before each click, so the check sees only that button's toast.
            ShadowToast.reset();
            screen.findViewById(button).performClick();
            assertEquals("该功能暂不可用", ShadowToast.getTextOfLatestToast());
        }
    }
}
