/*
 * Walks the events flow against the stub server: it opens an event from the event tab's list,
 * checks the detail, then follows its sign-up button to the form and fills the fields the server
 * sends. The form's fields are the children of addLinearLayout, addressed by index: here 0 takes
 * the name, 1 the phone, 2 an age choice list and 3 a photo. Outcomes are read from alert dialogs,
 * toasts and the server's stored records, looked up by a value made unique per run.
 */
package com.drabetro.mobile.interact;

import static com.drabetro.mobile.interact.InteractSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroActionSignUpDetail;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.cmsview.DrabeTroImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Events: the event tab's list (DrabeTroHomeAction), the event (DrabeTroActionDetail), its sign-up form. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Before
    public void setUp() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    /** The event's sign-up button: the sign-up form. */
    private static Activity signUp(Activity detail) {
        detail.findViewById(R.id.action_signup).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(DrabeTroActionSignUpDetail.class, next).setup().get();
        // The form builds its fields after loading them, so callers wait up to 8 seconds for the
        // first one before typing.
        AppTestSupport.waitFor(() -> ((ViewGroup) form.findViewById(R.id.addLinearLayout)).getChildCount() > 0, 8000);
        return form;
    }

    private static View field(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.addLinearLayout)).getChildAt(i);
    }

    private static void type(Activity a, int i, String text) {
        ((EditText) field(a, i).findViewById(R.id.drabetro_et_signle)).setText(text);
    }

    /** A picture file the user picks: the server's own thumb, padded with bytes after its end when big. */
    private static File picture(int padMb) throws Exception {
        File f = File.createTempFile("pick", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Files.readAllBytes(Paths.get("stubs/server/files/thumb-blue.png")));
            // padMb × 1024 × 1024 zero bytes follow the image's end: picture(6) adds 6,291,456
            // bytes and picture(0) adds none.
            out.write(new byte[padMb * 1024 * 1024]);
        }
        return f;
    }

    /** Taps submit; the tip dialog it leads to, once shown (null: none). */
    private static String submit(Activity a) {
        ShadowAlertDialog.reset();
        a.findViewById(R.id.signSendBtn).performClick();
        // Resets first so only a dialog from this tap counts; returns its text, or null if none
        // appears within 8 seconds.
        return AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000) ? alert() : null;
    }

    /** Taps the photo field and picks the picture from the album. */
    private static void attach(Activity a, int i, File picture) {
        ((DrabeTroImageView) field(a, i)).getImageView().performClick();
        pickFromAlbum(a, picture);
    }

    @Test
    public void eventListDetailSignUpWithPhoto() throws Exception {
        // The join count before signing up, so the end of the test can check that it rose by
        // exactly one.
        int joined = DrabeTro.getApiClient().getActivityContent(701).getJoinCount();
        Activity detail = openFromList(DrabeTroHomeAction.class, "app:activity", "周末亲子阅读会");
        List<String> shown = AppTestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("地点：东区社区图书馆二楼") && shown.contains(joined + "人报名"));

        Activity form = signUp(detail);
        assertFalse(form.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // "138" followed by the clock's last eight digits, zero-padded. For example, a nanoTime
        // ending ...01234567 gives 13801234567, eleven digits, unique enough to find the stored
        // sign-up.
        String phone = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        form.findViewById(R.id.signSendBtn).performClick();
        // Sent with every field empty, the form refuses on the spot.
        assertEquals("请填写必填项", alert());
        type(form, 0, "张三");
        type(form, 1, phone);
        rowWith((ListView) field(form, 2).findViewById(R.id.drabetro_choiceList), "6-8岁").performClick();
        attach(form, 3, picture(0));
        assertTrue(((DrabeTroImageView) field(form, 3)).isHasImage());

        ShadowToast.reset();
        form.findViewById(R.id.signSendBtn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 8000));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        JSONObject s = stored("signups", "phone", phone);
        assertEquals("张三", s.getString("name"));
        // The age is stored as "2", not as the row's label.
        assertEquals("2", s.getString("age"));
        // The photo field holds the id of a stored upload.
        assertNotNull(s.toString(), stored("uploads", "id", s.getString("photo")));
        assertEquals(joined + 1, DrabeTro.getApiClient().getActivityContent(701).getJoinCount());
    }

    /**
     * The list's last page; the required photo missing, also after the camera was left without a picture; a photo over
     * the field's size limit; a refused sign-up sent again with its photo; the server unreachable; a sign-up that has
     * ended; the server refusing a sign-up that needs a login.
     */
    @Test
    public void pagingEndFileTooBigAndLoginRefused() throws Exception {
        assertPagingEnds(openList(DrabeTroHomeAction.class, "app:activity"));

        Activity detail = openFromList(DrabeTroHomeAction.class, "app:activity", "周末亲子阅读会");
        Activity form = signUp(detail);
        type(form, 0, "李四");
        type(form, 1, "138000000012");
        rowWith((ListView) field(form, 2).findViewById(R.id.drabetro_choiceList), "3-5岁").performClick();
        assertEquals("请填写必填项", submit(form));
        // Storage is marked as mounted so the photo field's dialog can offer the camera. Item 0 is
        // taken, and the camera returns RESULT_CANCELED with no data. The field stays empty, so
        // the submit is refused again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((DrabeTroImageView) field(form, 3)).getImageView().performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("请填写必填项", submit(form));
        // With 6 MiB of padding the photo exceeds the field's limit, and the form names the field
        // in its refusal.
        attach(form, 3, picture(6));
        form.findViewById(R.id.signSendBtn).performClick();
        assertEquals("家庭合影文件过大，无法上传", alert());
        attach(form, 3, picture(0));
        // The phone typed above is 12 digits, one over the limit; sending again gives the same
        // answer.
        assertEquals("手机号：不能超过11字", submit(form));
        assertEquals("手机号：不能超过11字", submit(form));
        AppTestSupport.serverUnreachable(true);
        String down = submit(form);
        AppTestSupport.serverUnreachable(false);
        assertEquals("提交失败", down);
        // The failed send leaves the submit button clickable.
        assertTrue(form.findViewById(R.id.signSendBtn).isClickable());

        detail.findViewById(R.id.action_signup).performClick();
        // Signend is set to one minute before now, in seconds since the epoch, so a form built
        // from this intent reports that sign-up has ended.
        Intent ended = shadowOf(detail).getNextStartedActivity().putExtra("Signend", System.currentTimeMillis() / 1000 - 60);
        assertEquals("报名已结束", submit(Robolectric.buildActivity(DrabeTroActionSignUpDetail.class, ended).setup().get()));

        Activity walk = signUp(openFromList(DrabeTroHomeAction.class, "app:activity", "城南公园健步走"));
        String name = "王五" + System.nanoTime();
        type(walk, 0, name);
        walk.findViewById(R.id.signSendBtn).performClick();
        // The walk event's sign-up needs a login. The wait returns once the server's refusal
        // shows, and no sign-up with this name is stored.
        AppTestSupport.waitFor(() -> "请先登录".equals(alert()), 8000);
        assertEquals("请先登录", alert());
        assertNull(stored("signups", "name", name));
    }
}
