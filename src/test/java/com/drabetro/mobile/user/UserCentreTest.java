/*
 * Tests the user centre, opened from the Me tab after loggedIn has stored a user. It covers
 * profile fields edited through a separate change screen and saved to the server, validation of
 * those fields, and an avatar picked from the gallery or camera, cropped and uploaded. The test
 * plays the camera, gallery and crop apps itself: it reads each request with asked and answers it
 * with receiveResult. Server state is read with serverCopy, and every serverUnreachable(true) is
 * undone in a finally block.
 */
package com.drabetro.mobile.user;

import static com.drabetro.mobile.AppTestSupport.get;
import static com.drabetro.mobile.AppTestSupport.loggedIn;
import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.NumberPicker;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroCenterChange;
import com.drabetro.mobile.activity.DrabeTroCenterMessage;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The user centre (from the Me tab): avatar by camera or gallery, cropped and uploaded; profile fields; save. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    private DrabeTroCenterMessage centre(String name) throws Exception {
        // The Me tab is opened first and the user is signed in afterwards; tapping the label then
        // leads to the user centre.
        DrabeTroMe me = openTab(launcher().get(), "我的", DrabeTroMe.class);
        loggedIn(name);
        view(me, R.id.user_login_tv).performClick();
        return opened(DrabeTroCenterMessage.class).get();
    }

    /** Taps the row, types the value in the edit screen it opens and confirms; that screen's result is handed back. */
    private DrabeTroCenterChange edit(DrabeTroCenterMessage centre, int row, String value) {
        view(centre, row).performClick();
        // The edit screen is built by hand from the intent the centre asked for.
        Intent asked = asked(centre);
        DrabeTroCenterChange change = Robolectric.buildActivity(DrabeTroCenterChange.class, asked).setup().get();
        type(change, R.id.new_change_et, value);
        view(change, R.id.send_btn).performClick();
        ShadowActivity done = shadowOf(change);
        // Only a finished screen has a result to hand back. A refused value leaves the screen open
        // and the centre unchanged.
        if (change.isFinishing()) {
            shadowOf(centre).receiveResult(asked, done.getResultCode(), done.getResultIntent());
        }
        return change;
    }

    @Test
    public void profileEditedAndSaved() throws Exception {
        String name = unique("c");
        DrabeTroCenterMessage centre = centre(name);
        edit(centre, R.id.user_name_layout, "王小明");
        edit(centre, R.id.user_qq_layout, "12345678");
        edit(centre, R.id.user_addrass_layout, "青禾市东街1号");
        view(centre, R.id.user_sex_layout).performClick();
        // Picks male in the sex dialog, which the server later holds as 男.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.male).performClick();
        view(centre, R.id.user_birthday_layout).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.year)).setValue(1990);
        ((NumberPicker) picker.findViewById(R.id.month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(15);
        // Year 1990, month 3 and day 15 must show as 1990-03-15, with the month zero-padded.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any posted update of the birthday label run before the label
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-03-15", text(centre, R.id.user_birthday));
        // Saving sends the edited fields, and on success the centre closes; the server copy is
        // then checked field by field.
        view(centre, R.id.send_btn).performClick();
        assertTrue(waitToast(centre, R.string.changeUserInfoSuccess));
        assertTrue(centre.isFinishing());
        assertEquals("王小明", AppUtils.getUserInfo(centre).getName());
        JSONObject server = serverCopy(name);
        assertEquals("王小明", server.getString("name"));
        assertEquals("男", server.getString("sex"));
        assertEquals("1990-03-15", server.getString("birthday"));
        assertEquals("12345678", server.getString("qq"));
        assertEquals("青禾市东街1号", server.getString("address"));
    }

    @Test
    public void emptyNameOrSexOrBadQqIsNotSent() throws Exception {
        String name = unique("c");
        DrabeTroCenterMessage centre = centre(name);
        // 12ab fails the QQ check: a toast is shown and the edit screen stays open, so nothing is
        // handed back.
        DrabeTroCenterChange change = edit(centre, R.id.user_qq_layout, "12ab");
        assertTrue(toastIs(centre.getString(R.string.QQNotIlleage)));
        assertFalse(change.isFinishing());
        assertFalse(change.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Save is refused first because the name is empty, then, once a name is set, because the
        // sex is missing.
        view(centre, R.id.send_btn).performClick();
        assertTrue(toastIs(centre.getString(R.string.userNameNotNull)));
        edit(centre, R.id.user_name_layout, "王小明");
        view(centre, R.id.send_btn).performClick();
        assertTrue(toastIs(centre.getString(R.string.usersexNotNull)));
        view(centre, R.id.user_sex_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.male).performClick();
        // With the required fields filled, the save fails only because the server is unreachable,
        // and the failure is reported.
        AppTestSupport.serverUnreachable(true);
        try {
            view(centre, R.id.send_btn).performClick();
            assertTrue(waitToast(centre, R.string.net_isnot_response));
        } finally {
            AppTestSupport.serverUnreachable(false);
        }
        assertFalse(centre.isFinishing());
        // Neither the stored user nor the server received the name, because the only save attempt
        // failed.
        assertEquals("", AppUtils.getUserInfo(centre).getName());
        assertEquals("", serverCopy(name).getString("name"));
    }

    /** Hands the crop screen's picture back and waits for the upload's answer. */
    private void cropAndUpload(DrabeTroCenterMessage centre, int answer) {
        // The crop request is the latest intent the centre asked for, and it must use the crop
        // action.
        Intent crop = asked(centre);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is returned as a 240 by 240 bitmap in the data extra.
        Bitmap cropped = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(waitToast(centre, answer));
    }

    /**
     * Writes a 640 by 480 red JPEG at quality 90, creating the parent directories first, and
     * returns the same file.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void avatarFromGalleryCroppedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = unique("a");
        DrabeTroCenterMessage centre = centre(name);
        // Records the avatar address before the upload so the test can show that it changes.
        String before = serverCopy(name).getString("avatar");
        view(centre, R.id.user_header_image_layout).performClick();
        // Item 1 of the header dialog leads to the gallery request; in the camera test, item 0
        // leads to the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = asked(centre);
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"));
        // The gallery answers with the file's URI, and the centre then asks for a crop.
        shadowOf(centre).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndUpload(centre, R.string.UpLoadHeadImageSuccess);
        UserInfo user = AppUtils.getUserInfo(centre);
        // The stored user keeps the picked file's local path as its head image path.
        assertEquals(picked.getAbsolutePath(), user.getHeadImagePath());
        String after = serverCopy(name).getString("avatar");
        assertNotEquals(before, after);
        // The new avatar address must serve some content.
        assertTrue(get(after).length() > 0);
        view(centre, R.id.user_header_image_layout).performClick();   // again with the server out of reach: the failure is told
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(centre).receiveResult(asked(centre), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppTestSupport.serverUnreachable(true);
        try {
            cropAndUpload(centre, R.string.UpLoadHeadImagefaliure);
        } finally {
            AppTestSupport.serverUnreachable(false);
        }
        // The failed upload leaves the server's avatar unchanged.
        assertEquals(after, serverCopy(name).getString("avatar"));
    }

    @Test
    public void avatarFromCameraCroppedAndUploaded() throws Exception {
        String name = unique("a");
        DrabeTroCenterMessage centre = centre(name);
        view(centre, R.id.user_header_image_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With external storage not mounted, the camera choice only shows the insert-SD toast and
        // starts nothing.
        assertTrue(toastIs(centre.getString(R.string.InsertSD)));
        assertNull(asked(centre));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view(centre, R.id.user_header_image_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = asked(centre);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the output file. The test writes the photo there itself and
        // answers with no data, so the centre has to read that file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()));
        shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndUpload(centre, R.string.UpLoadHeadImageSuccess);
        assertEquals(output.getPath(), AppUtils.getUserInfo(centre).getHeadImagePath());
        // After the camera upload, the server's avatar address contains /uploads/.
        assertTrue(serverCopy(name).getString("avatar").contains("/uploads/"));
    }
}
