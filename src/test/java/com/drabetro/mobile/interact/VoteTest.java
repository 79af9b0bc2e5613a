/*
 * Tests the vote detail screen reached from the vote list. The submit helper taps submit, waits
 * for the captcha dialog's seccode field to be filled, and answers with the URL's digits or a
 * deliberately wrong code. It then returns the next toast. count reads an option's tally through
 * the API client, so each test can compare tallies before and after voting. The tests cover the
 * choice limit, a wrong and then a right captcha, the results view and the repeat-vote alert, an
 * empty choice, an ended vote and a load failure with retry.
 */
package com.drabetro.mobile.interact;

import static com.drabetro.mobile.AppTestSupport.loggedIn;
import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.interact.InteractSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroVoteDetail;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.model.VoteItem;
import com.drabetro.mobile.model.VoteSeccode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Votes (DrabeTroVoteDetail), opened from the vote tab's list (DrabeTroHomeVote) as a user does. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    @Before
    public void setUp() {
        // Before each test: prepare the host, then start the server that votes and captchas go to.
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    /** Taps submit and answers the captcha dialog with the code its picture shows (or a wrong one); returns the toast. */
    private static String submit(Activity a, boolean rightCode) {
        // The toast is cleared first so that the wait below sees only the toast caused by this
        // submit.
        ShadowToast.reset();
        a.findViewById(R.id.signSendBtn).performClick();
        // The latest dialog is the captcha dialog that the submit tap opened.
        Dialog d = ShadowDialog.getLatestDialog();
        // The seccode field is filled asynchronously once the captcha loads; until then it is null
        // and the image URL cannot be read.
        assertTrue(AppTestSupport.waitFor(() -> ReflectionHelpers.getField(d, "seccode") != null, 5000));
        String url = ((VoteSeccode) ReflectionHelpers.getField(d, "seccode")).getImageUrl();
        // Keeps only the URL's digits; for example, a URL ending in code-4821.png gives 4821, and
        // the wrong answer appends 1 to give 48211.
        String shown = url.replaceAll("\\D", "");
        ((EditText) d.findViewById(R.id.adapter_vote_code_input)).setText(rightCode ? shown : shown + "1");
        d.findViewById(R.id.adapter_vote_code_ok).performClick();
        // The returned text may be null if no toast shows within five seconds, since this wait is
        // not asserted.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        AppTestSupport.settle(a.getWindow().getDecorView(), 1000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static int count(int contentId, int optionId) throws Exception {
        // Scans the vote's items for the option id and returns its tally; an id not present fails
        // with an AssertionError carrying that id.
        for (VoteItem i : DrabeTro.getApiClient().getVoteContent(contentId).getItems()) if (i.getId() == optionId) return i.getCount();
        throw new AssertionError(optionId);
    }

    @Test
    public void chooseUpToMaxCaptchaSubmitResults() throws Exception {
        loggedIn(unique("u"));
        // Tallies of options 11 and 13 are taken before voting, so the test does not depend on
        // votes left by other runs.
        int before11 = count(802, 11), before13 = count(802, 13);
        Activity a = openFromList(DrabeTroHomeVote.class, "app:vote", "公园里还应增加哪些设施？");
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        ListView choices = a.findViewById(R.id.vote_choiceList);
        // Two ticks fill the limit; the third tap must be refused with the over-limit toast.
        rowWith(choices, "儿童游乐区").performClick();
        rowWith(choices, "夜间照明").performClick();
        ShadowToast.reset();
        rowWith(choices, "自行车停放点").performClick();
        assertEquals("已超过可选项数", ShadowToast.getTextOfLatestToast());

        // A wrong code must be rejected without ending the vote, so a second submit with the right
        // code can still succeed.
        assertEquals("验证码错误", submit(a, false));
        assertEquals("投票成功", submit(a, true));
        // After a successful vote the results list replaces the choice list.
        ListView results = a.findViewById(R.id.show_result_choiceList);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, choices.getVisibility());
        // Each of options 11 and 13 must gain exactly one vote from this submission.
        assertEquals(before11 + 1, count(802, 11));
        assertEquals(before13 + 1, count(802, 13));
        List<String> shown = AppTestSupport.visibleTexts(rowWith(results, "儿童游乐区"));
        // The row's second text starts with the new tally; for example, 5 before gives a text
        // starting "6票".
        assertTrue(shown.toString(), shown.get(1).startsWith((before11 + 1) + "票"));

        // Submitting again after voting must raise the already-voted alert rather than a captcha.
        a.findViewById(R.id.signSendBtn).performClick();
        assertEquals("您已经投过票了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The list's last page; nothing ticked -> a toast and no captcha; an ended vote shows only its results. */
    @Test
    public void pagingEndNothingChosenAndEndedVote() {
        Activity list = openList(DrabeTroHomeVote.class, "app:vote");
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Checks the list's last page before any detail screen is opened.
        assertPagingEnds(list);
        Activity a = openFromList(DrabeTroHomeVote.class, "app:vote", "您最喜欢哪座社区图书馆？");
        ShadowToast.reset();
        // With nothing ticked, submit must show the choose-an-option toast; a null latest dialog
        // means no captcha was opened.
        a.findViewById(R.id.signSendBtn).performClick();
        assertEquals("请选择投票选项", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        Activity ended = openFromList(DrabeTroHomeVote.class, "app:vote", "去年的年度小吃评选");
        // An ended vote hides its choice list and shows only the results, including the ended text
        // and an option name.
        assertEquals(View.GONE, ended.findViewById(R.id.vote_choiceList).getVisibility());
        List<String> shown = AppTestSupport.visibleTexts(ended.findViewById(R.id.show_result_choiceList));
        assertTrue(shown.toString(), shown.contains("投票已结束") && shown.contains("葱油饼"));
    }

    /** The vote failing to load (the server unreachable): the retry view, which loads it. */
    @Test
    public void loadFailureRetry() {
        // Opens the vote directly by content id 802, the same vote used in the first test.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DrabeTroVoteDetail.class).putExtra("contentid", 802);
        AppTestSupport.serverUnreachable(true);
        Activity a = Robolectric.buildActivity(DrabeTroVoteDetail.class, open).setup().get();
        View retry = a.findViewById(R.id.re_content_with_imageView);
        // The flag is cleared right after waiting so that the retry below reaches the server.
        boolean shown = AppTestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE, 8000);
        AppTestSupport.serverUnreachable(false);
        assertTrue(shown);
        // Tapping the retry view must load the vote, which the test detects by its title
        // appearing.
        retry.performClick();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(a.getWindow().getDecorView()).contains("公园里还应增加哪些设施？"), 8000));
    }
}
