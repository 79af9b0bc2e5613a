package com.drabetro.mobile.reading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.NewsArticle;

import org.robolectric.RuntimeEnvironment;

/** Small helpers of the reading tests: the extras a list row hands on, the page shown, the weibo sign-in state. */
final class Reading {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private Reading() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The extras a channel list row hands on (ChannelListFragment.openDetail). */
    static Intent listItem(int catId, int contentId) throws Exception {
        // The list comes from the local test server, so it is started before the first request.
        AppTestSupport.startServer();
        // Only pages 1 to 3 are searched; an item further down is reported as missing.
        for (int page = 1; page < 4; page++) {
            for (ListItem item : DrabeTro.getApiClient().getContentList(null, catId, page, "", "")) {
                // Assumes every row of the list is a NewsArticle; any other row type fails with
                // ClassCastException.
                NewsArticle article = (NewsArticle) item;
                if (article.getContentId() == contentId) {
                    return new Intent().putExtra("contentid", contentId).putExtra("mDrabeTroItemBase", article);
                }
            }
        }
        throw new AssertionError("no list item " + contentId);
    }

    /** The HTML the page shows (null until loaded). */
    static String html(WebView view) {
        // Only content given through loadDataWithBaseURL counts; a page opened by URL still reads
        // as null.
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The sign-in state of the weibo share as a freshly started app has it (these singletons outlive a test). */
    static void freshWeiboState() {
        // The fields are set by name through reflection. Renaming either field breaks this at run
        // time, not at compile time.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.drabetro.mobile.share.AuthTokenStore.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.drabetro.mobile.share.WeiboShareManager.class, "accessToken", null);
    }

    static Intent next(Activity activity) {
        // Each call takes one started intent off the queue, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
