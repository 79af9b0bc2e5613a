package com.drabetro.mobile.interact;

import static com.drabetro.mobile.interact.InteractSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.comment.DrabeTroCyComment;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.model.AppSettings;
import com.drabetro.mobile.model.CommentDetail;
import com.drabetro.mobile.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Changyan comments (DrabeTroCyComment): what the detail screens open when the settings name a Changyan app id. */
@RunWith(RobolectricTestRunner.class)
public class CyCommentTest {
    /**
     * A fresh topic for each run, as in CommentTest. The remainder is under 400000000 in size, so
     * the sum fits an int.
     */
    private final int topic = 500000 + (int) (System.nanoTime() % 400000000L);

    /** The app started from its launcher, which sets up the share platforms the sign-in offers. */
    @Before
    public void setUp() {
        AppTestSupport.launch(DrabeTroTabActivity.class);
        AppTestSupport.waitFor(() -> DrabeTro.getSharePlatforms() != null, 5000);
    }

    /** The settings are held statically: the next test's app reads them afresh. */
    @After
    public void tearDown() {
        DrabeTro.setConfig(null);
    }

    /** The shipped settings with a Changyan app id and the given comment login type. */
    private static void settings(int loginType) throws Exception {
        AppSettings shipped = AppUtils.getAppSettings(RuntimeEnvironment.getApplication());
        // The cyappid entry is what sends the detail screens here. commentlogintype chooses
        // between the sign-in popup (1) and anonymous posting (0).
        DrabeTro.setConfig(new AppSettings(shipped.toJson().put("cyappid", "cy-app-1").put("commentlogintype", loginType)));
    }

    @Test
    public void signInPostLikeReply() throws Exception {
        settings(1);
        DrabeTroCyComment a = openComments(DrabeTroCyComment.class, topic);
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        type(a, "cy first");
        // With login type 1, send does not post. It shows the popup whose grid lists the share
        // platforms set up by the launcher.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pop_comment_layout).getVisibility());
        GridView platforms = a.findViewById(R.id.pop_comment_gridview);
        // Row 0 is the first share platform. Tapping it signs in and then posts the text already
        // typed.
        platforms.getAdapter().getView(0, null, platforms).performClick();
        // Sign-in and posting run off the main thread, so this waits up to 8 s. The toast only has
        // to start with the success text.
        assertTrue(AppTestSupport.waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("发表成功"), 8000));
        // Gives the list time to reload, so the new comment is among the visible texts.
        AppTestSupport.settle(a.getWindow().getDecorView(), 2000);
        assertTrue(AppTestSupport.visibleTexts(a.getWindow().getDecorView()).contains("cy first"));
        menu(a, 0, 0);
        // The first like on a fresh comment reports a count of 1. A second like is refused.
        assertEquals("顶数1", toast(a));
        menu(a, 0, 0);
        assertEquals("已经顶过", toast(a));

        menu(a, 0, 1);
        type(a, "cy reply");
        platforms.getAdapter().getView(0, null, platforms).performClick();
        assertTrue(toast(a).startsWith("发表成功"));
        // the server's store read back through the built-in list, which quotes the comment replied to
        CommentDetail reply = (CommentDetail) DrabeTro.getApiClient().getCommentList(a, topic, 1, "").get(0);
        // The expected shape is the reply, " //@", a name without spaces, a full-width colon, then
        // the quoted comment.
        assertTrue(reply.getContent(), reply.getContent().matches("cy reply //@\\S+：cy first"));
    }

    /** The topic failing to load (the server unreachable): the retry view, whose tap loads it. Login type 0: posted anonymously at once; blank text is refused; pages of 10 until the end. */
    @Test
    public void anonymousPostAndPaging() throws Exception {
        settings(0);
        // The server is down while the screen opens, so the topic fails to load and the retry view
        // shows. It is back before the retry is tapped.
        AppTestSupport.serverUnreachable(true);
        ActivityController<DrabeTroCyComment> screen = Robolectric.buildActivity(DrabeTroCyComment.class,
                new Intent(RuntimeEnvironment.getApplication(), DrabeTroCyComment.class).putExtra("topicid", topic).putExtra("title", "t")).setup();
        AppTestSupport.settle(screen.get().getWindow().getDecorView(), 3000);
        AppTestSupport.serverUnreachable(false);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.re_content_with_imageView).getVisibility());
        screen.get().findViewById(R.id.re_content_with_imageView).performClick();   // the retry loads the topic, so the posts below reach it
        AppTestSupport.settle(screen.get().getWindow().getDecorView(), 500);
        DrabeTroCyComment a = screen.get();
        AppTestSupport.settle(a.getWindow().getDecorView(), 3000);
        type(a, "   ");
        assertEquals("评论内容不能为空", toast(a));
        // Ten comments posted straight through the API. With "anon" that makes 11, one more than a
        // page of 10.
        for (int n = 1; n <= 10; n++) DrabeTro.getApiClient().postComment(a, topic, "", 0, "seed" + n, 0);
        type(a, "anon");
        assertTrue(toast(a).startsWith("发表成功"));
        ListView lv = refresh(a).getRefreshableView();
        // Minus one for the footer. The first page holds 10 of the 11.
        assertEquals(10, lv.getAdapter().getCount() - 1);
        List<String> shown = AppTestSupport.visibleTexts(lv);
        assertTrue(shown.toString(), shown.contains("anon") && shown.contains("匿名网友"));
        AppTestSupport.serverUnreachable(true);   // the next page fails once, and is asked for again
        scrollToEnd(refresh(a));
        AppTestSupport.serverUnreachable(false);
        scrollToEnd(refresh(a));
        // The second page adds the last one: 10 + 1 = 11.
        assertEquals(11, lv.getAdapter().getCount() - 1);
        scrollToEnd(refresh(a));
        assertEquals(11, lv.getAdapter().getCount() - 1);
    }
}
