/*
 * Tests the article detail screen's loading and links. page waits until the WebView holds HTML, so
 * each test can read the content after the asynchronous load. The tests cover a network load
 * followed by the same HTML from cache with the network off, and the retry view after an
 * unreachable first load. They also check that a text size chosen in settings turns into a page
 * script call, and that the link schemes the WebViewClient intercepts start the right screens. The
 * last test also checks that a link with the network off only shows a toast.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.open;
import static com.drabetro.mobile.AppTestSupport.waitFor;
import static com.drabetro.mobile.reading.Reading.html;
import static com.drabetro.mobile.reading.Reading.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroSettingText;
import com.drabetro.mobile.activity.DrabeTroSingleImageShow;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;
import com.drabetro.mobile.activity.DrabeTroWeiboLinkDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reading an article (network, cache), its text size and the links inside it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    private static WebView page(DrabeTroArticaleDetail screen) {
        // Waiting on html(view) is asserted, so page fails rather than returning a WebView with
        // nothing loaded.
        final WebView view = screen.findViewById(R.id.news_content_webview);
        assertTrue(waitFor(() -> html(view) != null, 8000));
        return view;
    }

    @Test
    public void articleFromNetworkThenFromCacheWithoutNetwork() throws Exception {
        // The same list-item intent for content 101 is used to open the screen both times.
        Intent intent = Reading.listItem(1, 101);
        WebView view = page(open(DrabeTroArticaleDetail.class, intent));
        String html = html(view);
        assertTrue(html, html.contains("三座社区图书馆正式对居民免费开放"));
        // The page must never allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // With the network off, a second screen opened from a copy of the intent must show exactly
        // the same HTML, which can only come from the cache.
        AppTestSupport.network(false);
        assertEquals(html, html(page(open(DrabeTroArticaleDetail.class, new Intent(intent)))));
    }

    /** The server out of reach on the first load: the error to retry shows; a retry once it answers shows the article. */
    @Test
    public void serverOutOfReachShowsTheRetry() throws Exception {
        Intent intent = Reading.listItem(1, 101);
        // The try/finally turns the server back on even if the wait fails, so later tests are not
        // affected.
        AppTestSupport.serverUnreachable(true);
        DrabeTroArticaleDetail screen;
        try {
            screen = open(DrabeTroArticaleDetail.class, intent);
            assertTrue(waitFor(() -> screen.findViewById(R.id.re_content_with_imageView).getVisibility() == View.VISIBLE, 8000));
        } finally {
            AppTestSupport.serverUnreachable(false);
        }
        // The retry view itself carries the network-unavailable text and is the thing that must be
        // tapped to reload.
        assertEquals("网络不可用，请检查网络连接", ((TextView) screen.findViewById(R.id.re_content_with_imageView)).getText().toString());
        screen.findViewById(R.id.re_content_with_imageView).performClick();
        // The retry on the same screen must load the article now that the server answers.
        assertTrue(html(page(screen)).contains("三座社区图书馆正式对居民免费开放"));
    }

    @Test
    public void chosenTextSizeCallsThePageScript() throws Exception {
        DrabeTroSettingText settings = open(DrabeTroSettingText.class, new Intent());
        ListView sizes = settings.findViewById(R.id.setting_textfont_listview);
        // The row view is taken from the adapter and clicked directly; index 3 is the size that
        // maps to the superbig script below.
        sizes.getAdapter().getView(3, null, sizes).performClick();
        WebView view = page(open(DrabeTroArticaleDetail.class, Reading.listItem(1, 101)));
        // onPageFinished is called by hand because nothing in the test finishes a real page load;
        // the screen reacts by loading its font-size script.
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        assertEquals("javascript:$.controlFontSize.superbig()", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        DrabeTroArticaleDetail screen = open(DrabeTroArticaleDetail.class, Reading.listItem(1, 101));
        WebView view = page(screen);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, "drabetro://301,4");
        Intent opened = next(screen);
        assertEquals(DrabeTroVideosDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(301, opened.getIntExtra("contentid", 0));
        // The pic: prefix is stripped, and the rest is passed as the url extra to the single-image
        // screen.
        client.shouldOverrideUrlLoading(view, "pic:https://api.news.example/files/slide-teal.png");
        opened = next(screen);
        assertEquals(DrabeTroSingleImageShow.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://api.news.example/files/slide-teal.png", opened.getStringExtra("url"));
        client.shouldOverrideUrlLoading(view, "https://api.news.example/files/clip.mp4");
        opened = next(screen);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("video/*", opened.getType());
        // The link: prefix opens the in-app browser screen with the address in its vedioUrl extra.
        client.shouldOverrideUrlLoading(view, "link:https://api.news.example/content/401.html");
        opened = next(screen);
        assertEquals(DrabeTroWeiboLinkDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://api.news.example/content/401.html", opened.getStringExtra("vedioUrl"));
        // Opening that screen with the started intent must load the same address into its WebView
        // within four seconds.
        final WebView browser = open(DrabeTroWeiboLinkDetail.class, opened).findViewById(R.id.news_content_webview);
        assertTrue(waitFor(() -> "https://api.news.example/content/401.html".equals(shadowOf(browser).getLastLoadedUrl()), 4000));
        AppTestSupport.network(false);
        // With the network off, the same link only shows the network toast; next returns null
        // because no screen was started.
        client.shouldOverrideUrlLoading(view, "link:https://api.news.example/content/401.html");
        assertTrue(waitFor(() -> "网络不可用，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertNull(next(screen));
    }
}
