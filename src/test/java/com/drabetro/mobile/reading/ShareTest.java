/*
 * Tests sharing from an article and from weibo posts. The article test clicks share until the
 * chooser dialog appears, finds the SMS entry by its label, and reads the resulting share from the
 * ShareSDK log. The weibo tests open the share screen through WeiboTest: they tap the repost or
 * comment button of the first post row and open the activity the tap starts. send then fills the
 * text box and presses send. A send counts as done when the screen finishes and the matching toast
 * shows, and invalid text must leave the screen open.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.open;
import static com.drabetro.mobile.AppTestSupport.waitFor;
import static com.drabetro.mobile.reading.Reading.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroShare;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.share.AuthTokenStore;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** One-key share of an article; repost and comment of a weibo post through the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void oneKeyShareOfAnArticle() throws Exception {
        final DrabeTroArticaleDetail screen = open(DrabeTroArticaleDetail.class, Reading.listItem(1, 101));
        final View share = screen.findViewById(R.id.tool_free_imgBtn);
        // The click repeats on each check until a dialog exists, so it does not matter when the
        // screen first responds.
        assertTrue(waitFor(() -> {
            share.performClick();
            return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
        }, 8000));
        // The platforms are offered; sharing by SMS goes through the share SDK.
        android.app.AlertDialog chooser = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        int sms = 0;
        // Finds the SMS entry by its label, so the test does not rely on the order of platforms in
        // the chooser.
        while (!"短信".equals(chooser.getListView().getAdapter().getItem(sms).toString())) {
            sms++;
        }
        shadowOf(chooser).clickOnItem(sms);
        assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        String shared = ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg;
        assertTrue(shared, shared.startsWith("ShortMessage shared"));
        // The shared text is the article summary, and its https address is kept as it is.
        assertTrue(shared, shared.contains("text=三座社区图书馆本周起免费向居民开放。, url=https://api.news.example/content/101.html"));
    }

    /** Taps the post's 转发 (1) or 评论 (2) button and opens the share screen it starts. */
    private static DrabeTroShare shareScreenFor(int button) {
        // Each call opens a fresh weibo screen.
        DrabeTroWeibo weibo = WeiboTest.openWeibo();
        ListView list = ((PullToRefreshListView) weibo.findViewById(R.id.lv_item_news)).getRefreshableView();
        // The row view comes straight from the adapter rather than from the laid-out list, so
        // populateItems is not needed.
        View row = WeiboTest.posts(list).getView(0, null, list);
        row.findViewById(button).performClick();
        return open(DrabeTroShare.class, next(weibo));
    }

    private static void send(DrabeTroShare screen, String text) {
        ((EditText) screen.findViewById(R.id.share_content)).setText(text);
        screen.findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void repostAndCommentAWeiboPost() {
        final DrabeTroShare repost = shareScreenFor(R.id.adapter_weibo_repost);
        // nanoTime keeps the texts of different sends from matching.
        send(repost, "转发 " + System.nanoTime());
        assertTrue(waitFor(() -> repost.isFinishing() && "转发成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        final DrabeTroShare comment = shareScreenFor(R.id.adapter_weibo_comment);
        send(comment, "评论 " + System.nanoTime());
        assertTrue(waitFor(() -> comment.isFinishing() && "评论成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // with the stored sign-in expired, the repost signs in again and still goes out as a repost
        final DrabeTroShare again = shareScreenFor(R.id.adapter_weibo_repost);
        // An expiry of currentTimeMillis() - 1000 lies one second in the past.
        AuthTokenStore.getInstance(again).saveToken("old", "secret", System.currentTimeMillis() - 1000, "1");
        send(again, "转发 " + System.nanoTime());
        assertTrue(waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void emptyTextOrTextOver140CharactersIsNotSent() {
        final DrabeTroShare repost = shareScreenFor(R.id.adapter_weibo_repost);
        // Volume keys are passed on.
        assertFalse(repost.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        send(repost, "");
        assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
        // This wait must time out: the screen stays open for the whole 2000.
        assertFalse(waitFor(() -> repost.isFinishing(), 2000));
        // Builds 141 copies of one character, one over the limit: new char[141] starts as NUL
        // characters, and replace turns each into that character.
        send(repost, new String(new char[141]).replace('\0', '长'));
        assertTrue(waitFor(() -> "内容不能超过140字".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(repost.isFinishing());
    }
}
