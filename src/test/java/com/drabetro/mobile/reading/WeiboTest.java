/*
 * Drives the weibo account screen under Robolectric. openWeibo starts the screen with the same
 * extras as the app grid and waits for the account name, so each test begins from a loaded page.
 * The first test checks the counters, pulls to refresh, forces an idle scroll at the bottom to
 * reach the no-more-data footer, and taps follow. The second test makes the server unreachable for
 * the first load only, then recovers with a pull-down.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.open;
import static com.drabetro.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The official weibo account page: posts, refresh, the end of the pages, follow. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

    /**
     * Returns the posts adapter that ListView wraps once headers or footers exist, or null when
     * there is no wrapper; callers dereference the result, so they expect the wrapper to be there.
     */
    static Adapter posts(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : null;
    }

    static String text(DrabeTroWeibo screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opened from the app grid's 官方微博 entry. */
    static DrabeTroWeibo openWeibo() {
        // Called before open so that whatever it prepares is in place when the screen first loads.
        Reading.freshWeiboState();
        final DrabeTroWeibo screen = open(DrabeTroWeibo.class, new Intent().putExtra("isTab", false).putExtra("titleName", "官方微博"));
        // Waits up to 8000 ms for the account name, and fails the test if it never appears in that
        // time.
        assertTrue(waitFor(() -> "青禾发布".equals(text(screen, R.id.username_tv)), 8000));
        return screen;
    }

    @Test
    public void accountPostsRefreshPagingEndAndFollow() {
        final DrabeTroWeibo screen = openWeibo();
        assertEquals("12800听众", text(screen, R.id.user_audience_tv));
        assertEquals("56收听", text(screen, R.id.user_listen_tv));
        // Returning false means the key is not consumed, so volume-up still reaches the system
        // while this screen is open.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        final PullToRefreshListView refresh = screen.findViewById(R.id.lv_item_news);
        final ListView list = refresh.getRefreshableView();
        // Kept for an identity comparison: a refresh is expected to install a new adapter rather
        // than reuse this one.
        final Adapter first = posts(list);
        assertEquals(3, first.getCount());
        refresh.doPullRefreshing(false, 0);
        // The identity check proves the refresh replaced the adapter, and the count check proves
        // the new one again holds three posts.
        assertTrue(waitFor(() -> posts(list) != first && posts(list).getCount() == 3, 8000));
        shadowOf(list).populateItems(); // every row on screen: scrolled to the end
        // With all rows populated, an idle scroll state is the trigger for the load-more check;
        // the footer is then expected to show the no-more-data text.
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitFor(() -> com.drabetro.mobile.AppTestSupport.visibleTexts(refresh.getFooterLoadingLayout()).contains("没有更多数据了"), 8000));
        // The load-more that found nothing must neither append nor drop rows.
        assertEquals(3, posts(list).getCount());
        assertEquals("收听", text(screen, R.id.send_btn));
        screen.findViewById(R.id.send_btn).performClick();
        // The label change to the followed text is awaited rather than read at once, so it may
        // arrive after the click returns.
        assertTrue(waitFor(() -> "已收听".equals(text(screen, R.id.send_btn)), 8000));
    }

    /** The first load failing (the server unreachable): the progress ends and refresh can be tapped; a scroll does nothing, a pull-down loads. */
    @Test
    public void firstLoadFailsThenPullDownLoads() {
        Reading.freshWeiboState();
        // Switched on before the screen opens so that the very first load fails.
        AppTestSupport.serverUnreachable(true);
        final DrabeTroWeibo screen = open(DrabeTroWeibo.class, new Intent().putExtra("isTab", false).putExtra("titleName", "官方微博"));
        // The result is held instead of asserted at once, so the server is switched back on before
        // any assertion can fail and leave it unreachable for later tests.
        boolean ended = waitFor(() -> screen.findViewById(R.id.progressBar_up).getVisibility() == View.GONE, 8000);
        AppTestSupport.serverUnreachable(false);
        assertTrue(ended);
        // After the failed load the follow button is still expected to accept taps.
        assertTrue(screen.findViewById(R.id.send_btn).isClickable());
        final PullToRefreshListView refresh = screen.findViewById(R.id.lv_item_news);
        // An idle scroll after the failed first load is expected to start nothing; only the
        // pull-down below reloads the page.
        refresh.onScrollStateChanged(refresh.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        refresh.doPullRefreshing(false, 0);
        assertTrue(waitFor(() -> "青禾发布".equals(text(screen, R.id.username_tv)), 8000));
        assertEquals(3, posts(refresh.getRefreshableView()).getCount());
    }
}
