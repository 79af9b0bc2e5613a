/*
 * Covers the two web-view detail screens, the live text article and the external link page, each
 * opened with Reading.listItem extras from catId 1. Each test waits until the shadow WebView
 * records the expected URL. It then calls the screen's WebViewClient directly, to check how share
 * links and plain links are handled. The failure test makes the server unreachable only inside a
 * try/finally, so the setting does not outlast it.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.open;
import static com.drabetro.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroArticleLinktoDetail;
import com.drabetro.mobile.activity.DrabeTroLinktoDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The live text article and the external link page. */
@RunWith(RobolectricTestRunner.class)
public class LinkPagesTest {

    @Test
    public void liveTextArticleShowsItsPageAndSharesFromIt() throws Exception {
        final DrabeTroArticleLinktoDetail screen = open(DrabeTroArticleLinktoDetail.class, Reading.listItem(1, 1101));
        final WebView view = screen.findViewById(R.id.news_content_webview);
        assertTrue(waitFor(() -> "https://api.news.example/content/1101.html".equals(shadowOf(view).getLastLoadedUrl()), 8000));
        assertEquals("冬季供暖问答", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        // A share: link carries the text and the address joined by '|'. Passing it to
        // shouldOverrideUrlLoading is expected to bring up the chooser dialog.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "share:供暖问答|api.news.example/content/1101.html");
        // Item 0 of the chooser is taken without checking which platform it is.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // The newest ShareSDK log line is the one that holds the fields of this share.
        String shared = ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg;
        assertTrue(shared, shared.contains("text=供暖问答, url=http://api.news.example/content/1101.html"));
    }

    @Test
    public void externalLinkPageLoadsItsAddressAndFollowsLinksInPlace() throws Exception {
        DrabeTroLinktoDetail screen = open(DrabeTroLinktoDetail.class, Reading.listItem(1, 401));
        final WebView view = screen.findViewById(R.id.news_content_webview);
        assertTrue(waitFor(() -> "https://api.news.example/content/401.html".equals(shadowOf(view).getLastLoadedUrl()), 8000));
        // The link page refuses mixed content, so an https page cannot pull in http resources.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "api.news.example/content/101.html");
        assertEquals("http://api.news.example/content/101.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aFailedLoadShowsRetryAndSharesNothing() throws Exception {
        // Both intents are built before the server goes unreachable, because listItem itself
        // fetches the content list from the server.
        Intent live = Reading.listItem(1, 1101), link = Reading.listItem(1, 401);
        AppTestSupport.serverUnreachable(true);
        try {
            Activity[] screens = {open(DrabeTroArticleLinktoDetail.class, live), open(DrabeTroLinktoDetail.class, link)};
            for (Activity screen : screens) {
                View retry = screen.findViewById(R.id.re_content_with_imageView);
                // With the server out of reach, each screen must show its retry view.
                assertTrue(waitFor(() -> retry.getVisibility() == View.VISIBLE, 8000));
                // Reset, so that the toast checked next comes from the share click and not from an
                // earlier failure toast.
                ShadowToast.reset();
                screen.findViewById(R.id.tool_free_imgBtn).performClick();
                assertEquals("该功能暂不可用", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            AppTestSupport.serverUnreachable(false);
        }
    }
}
