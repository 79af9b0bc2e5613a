/*
 * Exercises the offline download started from the Me tab, then reading with the network off. meTab
 * mounts external storage, turns the network on and opens the Me screen with the extras the tab
 * host uses. Clicking the offline row must record a start of DownloadService. Robolectric only
 * records a startService call, so startedService takes that intent and runs the service through
 * create and startCommand itself. Completion and running are read from DownloadService's static
 * flags. After the download, the home screen's lists are searched by content id to open rows as a
 * user would.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.open;
import static com.drabetro.mobile.AppTestSupport.waitFor;
import static com.drabetro.mobile.reading.Reading.html;
import static com.drabetro.mobile.reading.Reading.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.activity.newhome.DrabeTroHome;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.service.DownloadService;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Offline download started and stopped from the Me tab, then reading offline from the news list. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /** The Me tab, as the tab host opens it, with Wi-Fi and a mounted card. */
    private static DrabeTroMe meTab() {
        // Storage starts out mounted. The no-card test removes it only after the screen is open,
        // so the check it tests is the one made at click time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.network(true);
        return open(DrabeTroMe.class, new Intent().putExtra("isTab", true).putExtra("titleName", "我的").putExtra("type", "app:me"));
    }

    private static ServiceController<DownloadService> startedService(DrabeTroMe me) {
        // getNextStartedService removes the intent from the recorded queue, so each call sees the
        // following start.
        Intent started = shadowOf((Application) Reading.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // startCommand passes flags 0 and startId 1 to the built service.
        return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    /**
     * Walks the view tree depth first and collects each ListView. It does not descend into a
     * ListView's own children.
     */
    private static void lists(View view, List<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void downloadThenReadAnArticleOffline() throws Exception {
        DrabeTroMe me = meTab();
        me.findViewById(R.id.lixianSetting_layout).performClick();
        startedService(me);
        // The whole package must arrive before anything is checked. The 60000 limit is far above
        // the other waits, since the download is a full run.
        assertTrue(waitFor(() -> DownloadService.isCompleted, 60000));
        // The offline database is read directly: article 101 must be stored there before the
        // network goes off.
        OfflineDBHelper packages = new OfflineDBHelper(Reading.app());
        assertNotNull(packages.getArticle(101));
        packages.close();

        // From here on, anything shown must come from the offline package.
        AppTestSupport.network(false);
        DrabeTroHome news = open(DrabeTroHome.class, new Intent().putExtra("isTab", true).putExtra("titleName", "新闻").putExtra("type", "app:news"));
        ((ViewPager) news.findViewById(R.id.newViewPager)).setCurrentItem(1);
        // Page 1 of the pager holds a channel list; idling the main looper lets the page change
        // and the list fill run before rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = tap(news, 101);
        // A row tapped offline must open the detail with the offlilne extra set to true.
        assertTrue(opened.getBooleanExtra("offlilne", false));
        DrabeTroArticaleDetail article = open(DrabeTroArticaleDetail.class, opened);
        final WebView page = article.findViewById(R.id.news_content_webview);
        assertTrue(waitFor(() -> html(page) != null, 4000));
        // Offline HTML points its images at files under external storage rather than at the
        // server.
        assertTrue(html(page), html(page).contains("<img src=\"file://" + Environment.getExternalStorageDirectory()));
        DrabeTroGroupPicsDetail pictures = open(DrabeTroGroupPicsDetail.class, tap(news, 201));
        final ViewPager pager = pictures.findViewById(R.id.guidePages);
        assertTrue(waitFor(() -> pager.getAdapter() != null, 4000));
        // Group 201 offline yields 5 pages: the 3 pictures PictureGroupTest counts, plus the page
        // at each end.
        assertEquals(5, pager.getAdapter().getCount());
        AppTestSupport.network(true);   // back online, the article (cached when read offline) opened again from the same row
        // opened is reused, so the same extras, offline flag included, are handed in again with
        // the network on.
        final WebView again = open(DrabeTroArticaleDetail.class, opened).findViewById(R.id.news_content_webview);
        assertTrue(waitFor(() -> html(again) != null, 4000));
    }

    /** Taps the row of the content in the news list's channel pages; the screen it opens. */
    private static Intent tap(DrabeTroHome news, int contentId) {
        List<ListView> found = new ArrayList<>();
        lists(news.getWindow().getDecorView(), found);
        // Every matching row in every list is clicked, not only the first one found.
        for (ListView list : found) {
            for (int i = 0; i < list.getCount(); i++) {
                Object row = list.getItemAtPosition(i);
                // The instanceof check skips rows of other types, so those rows do not break the
                // search.
                if (row instanceof NewsArticle && ((NewsArticle) row).getContentId() == contentId) {
                    shadowOf(list).performItemClick(i);
                }
            }
        }
        // Yields null when no row matched, because then nothing was started.
        return next(news);
    }

    /** No card: a toast and no download. With one, the download starts; stopping it from the Me tab ends it unfinished. */
    @Test
    public void noCardNoDownloadAndStoppingFromTheMeTabEndsIt() {
        DrabeTroMe me = meTab();
        // The card is removed after the screen is open, so the check made on click must refuse the
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        me.findViewById(R.id.lixianSetting_layout).performClick();
        assertEquals(me.getString(R.string.InsertSD), ShadowToast.getTextOfLatestToast());
        // No service start may be recorded without a card.
        assertNull(shadowOf((Application) Reading.app()).getNextStartedService());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        me.findViewById(R.id.lixianSetting_layout).performClick();
        ServiceController<DownloadService> service = startedService(me);
        // While the download runs, the progress layout is shown.
        assertEquals(View.VISIBLE, me.findViewById(R.id.lixianSetting_layout_show).getVisibility());
        me.findViewById(R.id.smallCancelBtn).performClick();
        // The cancel button must stop DownloadService, which the application shadow records as a
        // stopped service.
        assertEquals(DownloadService.class.getName(), shadowOf((Application) Reading.app()).getNextStoppedService().getComponent().getClassName());
        // After cancelling, the offline row must be visible again.
        assertEquals(View.VISIBLE, me.findViewById(R.id.lixianSetting_layout).getVisibility());
        // Robolectric does not destroy a service on stopService, so the test ends the run itself.
        service.destroy();
        assertTrue(waitFor(() -> !DownloadService.isRunning, 20000));
        // The run was cut short, so the completion flag must stay false once the running flag
        // clears.
        assertFalse(DownloadService.isCompleted);
    }
}
