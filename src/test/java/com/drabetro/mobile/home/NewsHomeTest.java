/*
 * Drives the news, picture and video homes inside the tab host under Robolectric and checks their
 * channel pages, list paging, detail routing and channel editing. Each test reaches the shown home
 * through tabs() and AppTestSupport.shown, and reads a pager page's list with Home.list and its
 * row titles with Home.titles. Channel editing goes through openPanel, which opens the panel and
 * returns the in-use grid, and drag, which replays a long press and a move on that grid. The edit
 * test saves a channel order that a new launch reads back, so Home.reset runs after every test.
 */
package com.drabetro.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.model.DrabeTroItemBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The news home (and the picture and video homes, the same screen): channel pages, lists, details, channel editing. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeTest {

    /**
     * Runs after each test; editChannelsAddRemoveDragSavedAndShownAgain ends by checking that a
     * fresh launch shows its edited order, so the stored settings are put back here.
     */
    @After
    public void settleDown() {
        Home.reset();
    }

    /** One page per selected channel, slides on top, the next page at the end of the list; a row opens its detail by type. */
    @Test
    public void channelPagesWithSlidesPagedListAndDetails() throws Exception {
        DrabeTroHome news = (DrabeTroHome) AppTestSupport.shown(tabs(), null);
        assertEquals(Arrays.asList("我的首页", "要闻", "本地", "财经", "体育"), indicator(news));
        assertFalse(news.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));   // volume keys keep working
        // Page 0 is 我的首页, the first indicator entry.
        ListView list = Home.list((ViewPager) news.findViewById(R.id.newViewPager), 0);
        // findViewById on the list reaches the slide header; its title is the same article that
        // heads the titles below.
        assertEquals("青禾市新建三座社区图书馆开放", ((TextView) list.findViewById(R.id.adapter_slide_title)).getText().toString());
        assertEquals(Arrays.asList("青禾市新建三座社区图书馆开放", "一分钟看社区图书馆", "初雪后的老城", "便民服务指南"), Home.titles(list));
        // Reaching the last row asks for the next page; the count goes from 4 to 8 titles, one
        // more page of four, and waitFor polls up to 8000 ms for it to arrive.
        list.smoothScrollToPosition(list.getCount() - 1);
        assertTrue(AppTestSupport.waitFor(() -> Home.titles(list).size() == 8, 8000));
        // article, video and picture rows open their own detail screens
        Class<?>[] details = {DrabeTroArticaleDetail.class, DrabeTroVideosDetail.class, DrabeTroGroupPicsDetail.class};
        // Rows 0, 1 and 2 pair with the details array in order: article, video, picture.
        for (int row = 0; row < 3; row++) {
            // The row is selected and the list settled so that its view is laid out before
            // getChildAt reads it.
            list.setSelection(row);
            AppTestSupport.settle(list, 500);
            // ListView positions count the header views before the adapter rows; with one slide
            // header, row 0 is position 1.
            int position = row + list.getHeaderViewsCount();
            // getChildAt indexes only the visible children, so the first visible position is
            // subtracted; position 2 with first visible 1 gives child 1.
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
            Intent detail = shadowOf((Application) Home.app()).getNextStartedActivity();
            assertEquals(details[row].getName(), detail.getComponent().getClassName());
            // The default 0 is returned when the extra is absent, so the check also fails when no
            // contentid was passed.
            assertEquals(((DrabeTroItemBase) list.getItemAtPosition(position)).getContentId(), detail.getIntExtra("contentid", 0));
        }
    }

    /** Paging ends with the channel's last item: each item once, then "no more". */
    @Test
    public void pagingEndsWithTheChannelsLastItem() throws Exception {
        DrabeTroHome news = (DrabeTroHome) AppTestSupport.shown(tabs(), null);
        ViewPager pager = (ViewPager) news.findViewById(R.id.newViewPager);
        pager.setCurrentItem(1);
        ListView list = Home.list(pager, 1);   // 要闻: 7 items, 4 a page
        assertTrue(AppTestSupport.waitFor(() -> Home.titles(list).size() == 4, 8000));
        // At most six scrolls, stopping once the footer text shows; seven items at four a page
        // need only one more page, so the cap leaves room.
        for (int i = 0; i < 6 && !AppTestSupport.visibleTexts(list).contains("没有更多数据了"); i++) {
            list.smoothScrollToPosition(list.getCount() - 1);
            // The result of waitFor is ignored here; a timeout just leads to the next scroll.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).contains("没有更多数据了"), 2000);
        }
        // Both checks together mean each of the seven items appears exactly once: seven distinct
        // titles and no extra duplicate rows.
        assertEquals(7, new java.util.HashSet<>(Home.titles(list)).size());
        assertEquals(7, Home.titles(list).size());
        assertTrue(AppTestSupport.visibleTexts(list).contains("没有更多数据了"));
    }

    /** The picture and video tabs are the same home with their own channels and lists. */
    @Test
    public void pictureAndVideoHomesShowTheirChannelsAndLists() throws Exception {
        DrabeTroTabActivity tabs = tabs();
        ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.hometab_itemgroup);
        // With the shipped app list, bar child 1 is 图片 and child 2 is 视频.
        bar.getChildAt(1).performClick();
        // The cast succeeds only because the picture home class is a subclass of DrabeTroHome, as
        // the next check confirms.
        DrabeTroHome pictures = (DrabeTroHome) AppTestSupport.shown(tabs, null);
        assertEquals(DrabeTroHomePic.class, pictures.getClass());
        assertEquals(Arrays.asList("我的首页", "美图", "风光"), indicator(pictures));
        // Page 1 is 美图, the first channel after 我的首页; on the video home below, page 2 is 纪录片.
        ListView pictureList = Home.list((ViewPager) pictures.findViewById(R.id.newViewPager), 1);
        assertTrue(AppTestSupport.waitFor(() -> Arrays.asList("初雪后的老城").equals(Home.titles(pictureList)), 8000));
        bar.getChildAt(2).performClick();
        DrabeTroHome videos = (DrabeTroHome) AppTestSupport.shown(tabs, null);
        assertEquals(DrabeTroHomeVideo.class, videos.getClass());
        assertEquals(Arrays.asList("我的首页", "热点视频", "纪录片"), indicator(videos));
        ListView videoList = Home.list((ViewPager) videos.findViewById(R.id.newViewPager), 2);
        assertTrue(AppTestSupport.waitFor(() -> Arrays.asList("纪录片：老街的四季").equals(Home.titles(videoList)), 8000));
    }

    /** Editing the channels: add, remove and drag in the panel; closing it saves them, and the pager and the next start show them. */
    @Test
    public void editChannelsAddRemoveDragSavedAndShownAgain() throws Exception {
        DrabeTroHome news = (DrabeTroHome) AppTestSupport.shown(tabs(), null);
        // Opening the panel returns the grid of channels in use; the grid of unused channels is
        // looked up from the home.
        GridView use = openPanel(news);
        GridView unuse = (GridView) news.findViewById(R.id.gridview_unuse);
        unuse.performItemClick(unuse.getChildAt(0), 0, 0);   // 娱乐 added
        use.performItemClick(use.getChildAt(1), 1, 0);       // 要闻 removed
        AppTestSupport.settle(use, 1000);
        // Indices count after the removal above, when the grid reads 我的首页 本地 财经 体育 娱乐.
        drag(use, 1, 3);                                     // 本地 dragged behind 体育
        AppTestSupport.settle(use, 1000);
        assertEquals(Arrays.asList("科技", "要闻"), AppTestSupport.visibleTexts(unuse));
        // Traced from 我的首页 要闻 本地 财经 体育: adding 娱乐 appends it, removing 要闻 gives 我的首页 本地 财经 体育 娱乐,
        // and moving 本地 from 1 to 3 gives this order.
        List<String> edited = Arrays.asList("我的首页", "财经", "体育", "本地", "娱乐");
        assertEquals(edited, AppTestSupport.visibleTexts(use));
        // The close button of the panel is what saves the order and updates the pager.
        news.findViewById(R.id.change_column_up).performClick();
        AppTestSupport.settle(news.getWindow().getDecorView(), 2000);
        assertEquals(edited, indicator(news));
        // A new launch of the tab host reads the saved channels back.
        assertEquals(edited, indicator((DrabeTroHome) AppTestSupport.shown(AppTestSupport.launch(DrabeTroTabActivity.class), null)));
    }

    /** "我的首页" stays first: a tap doesn't remove it, a drag neither moves it nor puts another before it; nothing changed, nothing rebuilt. */
    @Test
    public void myHomeStaysFirstAndAnUnchangedPanelKeepsThePage() throws Exception {
        DrabeTroHome news = (DrabeTroHome) AppTestSupport.shown(tabs(), null);
        ViewPager pager = (ViewPager) news.findViewById(R.id.newViewPager);
        // Page 3 (财经) is selected first; the final check that it is still current shows the pager
        // was kept when the panel closed unchanged.
        pager.setCurrentItem(3);
        GridView use = openPanel(news);
        use.performItemClick(use.getChildAt(0), 0, 0);
        // Drags 我的首页 out of first place and then another channel into it; the check below expects
        // both to be refused.
        drag(use, 0, 2);
        drag(use, 2, 0);
        AppTestSupport.settle(use, 1000);
        assertEquals(Arrays.asList("我的首页", "要闻", "本地", "财经", "体育"), AppTestSupport.visibleTexts(use));
        news.findViewById(R.id.change_column_up).performClick();
        AppTestSupport.settle(news.getWindow().getDecorView(), 2000);
        assertEquals(3, pager.getCurrentItem());
    }

    private static GridView openPanel(DrabeTroHome home) {
        // The down button opens the channel panel; settling lets its pending work finish before
        // the grid is looked up.
        home.findViewById(R.id.change_column_down).performClick();
        AppTestSupport.settle(home.getWindow().getDecorView(), 1000);
        return (GridView) home.findViewById(R.id.gridview_use);
    }

    /** A long press on the item, then the finger over the target item and up. */
    private static void drag(GridView grid, int from, int to) {
        // Both child views are read before any event so the touch points come from their bounds'
        // centres.
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        // Advances the main looper past the tap timeout plus the long-press timeout, plus 100 ms,
        // so the grid sees the press as a long press before the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // Move and up share one fresh timestamp and both land on the target's centre, dropping the
        // item there.
        t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
        // Runs what the drop posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> indicator(DrabeTroHome home) {
        // The indicator's texts are the channel names in pager order.
        return AppTestSupport.visibleTexts(home.findViewById(R.id.indicator));
    }

    private static DrabeTroTabActivity tabs() {
        // Every test here starts from the tab host on its news tab.
        return Home.newsTabs();
    }
}
