/*
 * Exercises the comment screen for one topic against the stub server. Each result is read from the
 * latest toast and, where it matters, from the server's own list fetched through the app's API
 * client. Each test instance picks its own topic id from the clock, so comments from other tests
 * do not mix in. Rows are acted on through their pop-up menu, whose entries, as the toasts show,
 * like, reply and report.
 */
package com.drabetro.mobile.interact;

import static com.drabetro.mobile.AppTestSupport.loggedIn;
import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.interact.InteractSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroComment;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.model.CommentDetail;
import com.drabetro.mobile.model.ListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Built-in comments (DrabeTroComment), opened as the detail screens open it. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * The id is 500000 plus the clock's nanoseconds modulo 400,000,000, a topic unlikely to be
     * shared with another test.
     */
    private final int topic = 500000 + (int) (System.nanoTime() % 400000000L);

    @Before
    public void setUp() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    /** The topic's comments as the server lists them, through the app's API. */
    private List<String> server(DrabeTroComment a) throws Exception {
        // Walks pages from 1 until the API returns null or an empty page, collecting each
        // comment's text in the server's order.
        List<String> out = new ArrayList<>();
        for (int page = 1; ; page++) {
            List<ListItem> items = DrabeTro.getApiClient().getCommentList(a, topic, page, "");
            if (items == null || items.isEmpty()) return out;
            for (ListItem c : items) out.add(((CommentDetail) c).getContent());
        }
    }

    @Test
    public void postReplyLikeReportAndPage() throws Exception {
        loggedIn(unique("u"));
        DrabeTroComment a = openComments(DrabeTroComment.class, topic);
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        type(a, "first");
        assertEquals("评论成功", toast(a));
        assertTrue(AppTestSupport.visibleTexts(a.getWindow().getDecorView()).contains("first"));
        menu(a, 0, 1);
        type(a, "answer");
        assertEquals("评论成功", toast(a));
        // The reply is listed first and carries the "//@" quote of the comment it answers.
        assertTrue(server(a).get(0), server(a).get(0).startsWith("answer //@"));
        menu(a, 0, 0);
        assertEquals("点赞成功", toast(a));
        menu(a, 0, 0);
        // A second like and a second report of the same comment are refused by the server.
        assertEquals("您已经顶过了", toast(a));
        menu(a, 0, 2);
        assertEquals("举报成功", toast(a));
        menu(a, 0, 2);
        assertEquals("您已经举报过了", toast(a));
        AppTestSupport.serverUnreachable(true);
        // Both a like and a post fail while the server is down, so "lost" is never stored.
        menu(a, 0, 0);
        String like = toast(a);
        type(a, "lost");
        String post = toast(a);
        AppTestSupport.serverUnreachable(false);
        assertEquals("点赞失败", like);
        assertEquals("评论失败", post);

        for (int n = 3; n <= 5; n++) {
            type(a, "c" + n);
            toast(a);
        }
        // Reopened so the list loads afresh. first, answer, c3, c4 and c5 are stored, and the
        // adapter's count minus its one extra row shows four of them before paging.
        a = openComments(DrabeTroComment.class, topic);
        ListView lv = refresh(a).getRefreshableView();
        assertEquals(4, lv.getAdapter().getCount() - 1);
        AppTestSupport.serverUnreachable(true);   // the next page fails once, and is asked for again
        scrollToEnd(refresh(a));
        AppTestSupport.serverUnreachable(false);
        scrollToEnd(refresh(a));
        // The retried page adds the fifth comment; a further scroll at the end adds nothing.
        assertEquals(5, lv.getAdapter().getCount() - 1);
        scrollToEnd(refresh(a));
        assertEquals(5, lv.getAdapter().getCount() - 1);
        assertEquals(5, server(a).size());
    }

    /** Login type 1 (the shipped settings): a logged-out user goes to the login screen; blank text is not sent. */
    @Test
    public void loginRequiredAndBlankText() throws Exception {
        DrabeTroComment a = openComments(DrabeTroComment.class, topic);
        type(a, "nobody");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DrabeTroLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with isRegistActivity set to 0.
        assertEquals(0, next.getIntExtra("isRegistActivity", -1));
        loggedIn(unique("u"));
        type(a, "  ");
        // refused on the screen at once: nothing goes to the server
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Neither "nobody", typed while logged out, nor the blank text reached the server.
        assertTrue(server(a).isEmpty());
    }
}
