/*
 * Drives the tip screen end to end against the stub server. Each test prepares the host, opens the
 * screen with the extras the discover grid passes, fills its fields and picks files through the
 * album. It then taps send and reads the answer from the latest toast. Success is also checked on
 * the server's side, by looking up the stored tip by a title made unique with System.nanoTime().
 * The name field is prefilled from the user saved locally, so that user must be saved before
 * open() for the name to appear.
 */
package com.drabetro.mobile.interact;

import static com.drabetro.mobile.AppTestSupport.loggedIn;
import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.interact.InteractSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Tips (DrabeTroBaoLiaoNew), opened as the discover grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class BaoLiaoTest {

    @Before
    public void setUp() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    private static Activity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DrabeTroBaoLiaoNew.class).putExtra("isTab", false).putExtra("titleName", "爆料");
        return Robolectric.buildActivity(DrabeTroBaoLiaoNew.class, i).setup().get();
    }

    /** Taps the photo or video button and picks the file from the album. */
    private static void pick(Activity a, int button, File file) {
        a.findViewById(button).performClick();
        pickFromAlbum(a, file);
    }

    /** A member whose profile has the name a tip needs (saved as the user centre saves it). */
    private static UserInfo named(String name) throws Exception {
        // Logs in a fresh user, then stores the profile with the given name through the same API
        // call the user centre uses. The saved response's data replaces the local user, which the
        // tip screen reads to prefill its name field. The user returned is the one from before the
        // update, which still holds the token and email the tests compare against.
        UserInfo user = loggedIn(unique("u"));
        JSONObject saved = DrabeTro.getApiClient().updateMember(null, name, user.getToken(), "", "", user.getPhone(), "", "");
        AppUtils.saveUserInfo(RuntimeEnvironment.getApplication(), new UserInfo(saved.getJSONObject("data")));
        return user;
    }

    private static File copy(String serverFile, String suffix) throws Exception {
        // Copies a stub server file into a temp file with the chosen suffix, so the picker sees
        // the extension it is given. unreadablePictureServerDownThenSent passes clip.mp4 with
        // ".png" this way to pick a file that is no picture.
        File f = File.createTempFile("pick", suffix);
        f.deleteOnExit();
        Files.copy(Paths.get("stubs/server/files/" + serverFile), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    private static String send(Activity a, String title, String text) {
        ((EditText) a.findViewById(R.id.baoliao_title)).setText(title);
        ((EditText) a.findViewById(R.id.baoliao_content)).setText(text);
        // Cleared first so waitFor only ends on the toast this tap brings, not on one left from an
        // earlier send; waitFor gives up after 10 seconds.
        ShadowToast.reset();
        a.findViewById(R.id.send_btn).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tipWithPhotoAndVideo() throws Exception {
        UserInfo user = named("张三");
        Activity a = open();
        assertEquals("张三", ((EditText) a.findViewById(R.id.baoliao_name_et)).getText().toString());
        pick(a, R.id.take_photos, copy("thumb-red.png", ".png"));
        pick(a, R.id.take_videos, copy("clip.mp4", ".mp4"));

        String title = "tip" + System.nanoTime();
        // The success toast, the screen finishing and a full progress bar together show that both
        // the upload and the post completed.
        assertEquals("爆料成功，感谢您的参与", send(a, title, "路灯坏了"));
        assertTrue(a.isFinishing());
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.progress)).getProgress());
        JSONObject tip = stored("tips", "title", title);
        assertEquals("张三", tip.getString("name"));
        assertEquals(user.getEmail(), tip.getString("email"));
        // The photo lands in files, while the video is stored apart under an uploads path.
        assertEquals(1, tip.getJSONArray("files").length());
        assertTrue(tip.toString(), tip.getString("video").contains("/uploads/"));
    }

    /** Contact details required: none stored -> login; no title -> nothing sent; a video at the size limit is refused. */
    @Test
    public void checks() throws Exception {
        Activity a = open();
        // With no user stored the name is empty, so the send is refused and the login screen is
        // started.
        assertEquals("姓名不能为空", send(a, "t", "c"));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(DrabeTroLoginActivity.class.getName(), login.getComponent().getClassName());

        UserInfo user = named("李四");
        a = open();
        assertEquals("爆料标题不能为空", send(a, "", "c"));
        ((EditText) a.findViewById(R.id.baoliao_email_et)).setText("not-an-email");
        // A malformed address gets the same message as a missing one.
        assertEquals("邮箱不能为空", send(a, "t", "c"));
        ((EditText) a.findViewById(R.id.baoliao_email_et)).setText(user.getEmail());
        File big = File.createTempFile("big", ".mp4");
        big.deleteOnExit();
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 50 × 1024 × 1024 = 52,428,800 bytes, exactly 50 MiB; the length is set without
            // writing data, and the screen still refuses the file.
            f.setLength(50L * 1024 * 1024);
        }
        pick(a, R.id.take_videos, big);
        String title = "t" + System.nanoTime();
        assertEquals("视频大小不能超过50M", send(a, title, "c"));
        assertNull(stored("tips", "title", title));
    }

    /** A picked file that is no picture; the server unreachable: told so; sent when it answers, the button off meanwhile. */
    @Test
    public void unreadablePictureServerDownThenSent() throws Exception {
        named("王五");
        Activity a = open();
        // A key the screen does not handle is not consumed.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // A video's bytes under a .png name give a picture the screen cannot decode.
        pick(a, R.id.take_photos, copy("clip.mp4", ".png"));
        AppTestSupport.settle(a.findViewById(R.id.baoliao_pics_gridview), 1000); // the grid shows the entry
        String title = "t" + System.nanoTime();
        AppTestSupport.serverUnreachable(true);
        String down = send(a, title, "c");
        AppTestSupport.serverUnreachable(false);
        assertEquals("提交失败", down);
        // After the failure the send button is usable again, and right after the next tap it is
        // off until the answer comes.
        assertTrue(a.findViewById(R.id.send_btn).isClickable());
        ShadowToast.reset();
        a.findViewById(R.id.send_btn).performClick();
        assertFalse(a.findViewById(R.id.send_btn).isClickable());
        assertTrue(AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals("爆料成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
    }
}
