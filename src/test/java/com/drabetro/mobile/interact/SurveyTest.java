/*
 * Tests the survey screen as a user reaches it from the survey tab's list. One test answers a
 * single-choice field, a multiple-choice field with an "other" text box and a free-text field,
 * checks the required-field alert and the choice limit, submits once with the server unreachable,
 * then submits successfully. It then reads the stored answer through the server's debug store and
 * checks that the join count went up by one. The other test checks that a failed load shows an
 * alert whose positive button closes the screen. The options helper finds a field's choice list by
 * its position in the form container.
 */
package com.drabetro.mobile.interact;

import static com.drabetro.mobile.AppTestSupport.loggedIn;
import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.interact.InteractSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroSurveyDetail;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Surveys (DrabeTroSurveyDetail), opened from the survey tab's list (DrabeTroHomeSurvey). */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    /**
     * The row title in the survey list that opens survey 901, the survey whose join count is read
     * through the API.
     */
    private static final String TITLE = "社区图书馆使用情况调查";

    @Before
    public void setUp() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    /** The row list of form field i (0-based) of the survey form. */
    private static ListView options(Activity a, int i) {
        // Field i is the container's i-th child; an index past the last field makes getChildAt
        // return null and the lookup throw.
        return ((ViewGroup) a.findViewById(R.id.survey_addLinearLayout)).getChildAt(i).findViewById(R.id.drabetro_choiceList);
    }

    @Test
    public void answerSingleMultipleAndTextThenSubmit() throws Exception {
        // A fresh user name is logged in so that this run's submission is counted by itself.
        loggedIn(unique("u"));
        // nanoTime makes the text answer differ per run; stored scans from the newest entry
        // backward, so it finds this run's answer even if older ones exist.
        String note = "多开放" + System.nanoTime();
        // Read before the screen opens so that the final check can expect exactly one more.
        int joined = DrabeTro.getApiClient().getSurveyContent(901).getJoinCount();
        Activity a = openFromList(DrabeTroHomeSurvey.class, "app:survey", TITLE);
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Submitting with nothing filled in must raise the required-fields alert and not send
        // anything.
        a.findViewById(R.id.signSendBtn).performClick();
        assertEquals("请填写必填项", alert());

        // Picks one option in field 0 and two in field 1, which fills field 1's limit.
        rowWith(options(a, 0), "每月").performClick();
        rowWith(options(a, 1), "借书").performClick();
        rowWith(options(a, 1), "自习").performClick();
        ShadowToast.reset();
        ListView q2 = options(a, 1);
        EditText other = q2.getChildAt(2).findViewById(R.id.drabetro_multchoose_item_combin_edit_et);
        // Touching the "other" box counts as a third choice, so with two already ticked it must
        // raise the over-limit toast.
        other.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("已超过可选项数", ShadowToast.getTextOfLatestToast());
        // Unticking one choice frees a slot, so the same touch now enables the box and the text
        // can be set.
        rowWith(q2, "自习").performClick();
        other.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        other.setText("看展览");
        ((EditText) ((ViewGroup) a.findViewById(R.id.survey_addLinearLayout)).getChildAt(2).findViewById(R.id.drabetro_et_mult)).setText(note);

        // The flag is turned off again before the asserts, so a failing assert does not leave the
        // server unreachable.
        AppTestSupport.serverUnreachable(true);
        a.findViewById(R.id.signSendBtn).performClick();
        boolean told = AppTestSupport.waitFor(() -> "提交失败".equals(alert()), 8000);
        AppTestSupport.serverUnreachable(false);
        assertTrue(told);
        // After a failed submit the button must stay clickable so that the user can send again.
        assertTrue(a.findViewById(R.id.signSendBtn).isClickable());

        ShadowToast.reset();
        // The same answers are sent again with the server reachable; the success toast and
        // isFinishing show the screen closed itself.
        a.findViewById(R.id.signSendBtn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals("提交成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Finds the stored entry by the unique text answer; q1, q2 and q2_other must hold what was
        // chosen and typed.
        JSONObject answer = stored("answers", "q3", note);
        assertEquals("2", answer.getString("q1"));
        assertEquals("1", answer.getString("q2"));
        assertEquals("看展览", answer.getString("q2_other"));
        // Exactly one more join, from this run's single successful submit; the failed attempt must
        // not count.
        assertEquals(joined + 1, DrabeTro.getApiClient().getSurveyContent(901).getJoinCount());
    }

    /** The survey failing to load (the server unreachable): told so, and the screen closes. */
    @Test
    public void loadFailure() {
        // Opens the detail directly with content id 901, without going through the list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DrabeTroSurveyDetail.class).putExtra("contentid", 901);
        AppTestSupport.serverUnreachable(true);
        Activity a = Robolectric.buildActivity(DrabeTroSurveyDetail.class, open).setup().get();
        // The flag is cleared right after waiting, before any assert can throw.
        boolean told = AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        AppTestSupport.serverUnreachable(false);
        assertTrue(told);
        assertEquals("暂无数据", alert());
        // Confirming the empty-data alert must finish the screen, which is polled for because
        // closing may not be immediate.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(a::isFinishing, 2000));
    }
}
