/*
 * Exercises the Me tab's setting rows and the screens they open: notification switches, cache size
 * and clearing, text size, feedback, the disclaimer and about pages, and the more-apps download.
 * Each test builds a fresh launcher through me() and checks the effect where it is kept: AppUtils
 * getters, the server's debug store, or files on emulated external storage. Several tests also
 * send a volume-up key to a screen and expect onKeyDown to return false, which leaves that key to
 * the system.
 */
package com.drabetro.mobile.user;

import static com.drabetro.mobile.AppTestSupport.get;
import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroAboutUs;
import com.drabetro.mobile.activity.DrabeTroFeedBack;
import com.drabetro.mobile.activity.DrabeTroMe;
import com.drabetro.mobile.activity.DrabeTroSetting;
import com.drabetro.mobile.activity.DrabeTroSettingText;
import com.drabetro.mobile.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Me tab's rows and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {

    /**
     * Builds a new launcher on every call, so opening the Me tab again creates new views that show
     * the saved state read back.
     */
    private DrabeTroMe me() {
        return openTab(launcher().get(), "我的", DrabeTroMe.class);
    }

    /**
     * The ids passed here are the setting switches, which are ToggleButtons.
     */
    private static boolean checked(Activity a, int id) {
        return ((ToggleButton) view(a, id)).isChecked();
    }

    @Test
    public void switchesAreSavedAndShownAgain() {
        DrabeTroMe me = me();
        // onKeyDown returning false means the Me tab does not consume volume keys.
        assertFalse(me.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The push switch is expected to be on before any click.
        assertTrue(checked(me, R.id.setting_push_alert));
        // One click each turns push off and mobile-network download on. The AppUtils checks
        // confirm that both changes were saved.
        view(me, R.id.setting_push_alert).performClick();
        view(me, R.id.setting_offline_alert).performClick();
        assertFalse(AppUtils.isPushEnabled(me));
        assertTrue(AppUtils.isMobileDownloadEnabled(me));
        // A second Me tab built from scratch must show the saved states.
        DrabeTroMe again = me();
        assertFalse(checked(again, R.id.setting_push_alert));
        assertTrue(checked(again, R.id.setting_offline_alert));
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        // External storage is marked as mounted so that the cache directory on it can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file written under mobile is 600 KiB, which is 614400 bytes. Divided by 1048576 that
        // is about 0.59, so the size label must read at least 0.5 M.
        File root = new File(Environment.getExternalStorageDirectory(), "mobile");
        root.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "cached.bin"))) {
            out.write(new byte[600 * 1024]);
        }
        DrabeTroMe me = me();
        // The size label only changes after the tab opens, so the test waits until it no longer
        // reads 0.0M.
        assertTrue(AppTestSupport.waitFor(() -> !text(me, R.id.qingchu_text).equals("0.0M"), 5000));
        assertTrue(Float.parseFloat(text(me, R.id.qingchu_text).replace("M", "")) >= 0.5f);
        // Clearing removes the whole mobile directory and resets the label to 0.0M.
        view(me, R.id.qcSetting_layout).performClick();
        assertTrue(waitToast(me, R.string.clearChacheSuccess));
        assertEquals("0.0M", text(me, R.id.qingchu_text));
        assertFalse(root.exists());
        // A second clear finds nothing and shows the nothing-to-clear toast immediately.
        view(me, R.id.qcSetting_layout).performClick();
        assertTrue(toastIs(me.getString(R.string.NoChacheToClear)));
    }

    /**
     * Opens the text size screen from the Me tab and returns its list. populateItems creates the
     * row views so that getChildAt returns them.
     */
    private ListView textSizes(DrabeTroMe me) {
        view(me, R.id.textsetting_layout).performClick();
        DrabeTroSettingText screen = opened(DrabeTroSettingText.class).get();
        ListView list = screen.findViewById(R.id.setting_textfont_listview);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void textSizeSavedAndReadBack() {
        DrabeTroMe me = me();
        ListView list = textSizes(me);
        // Before any choice, row 1 carries the visible tick.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.setting_selectd_btn).getVisibility());
        assertFalse(((Activity) list.getContext()).onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Tapping row 3 closes the screen and stores index 3, which the test expects to map to
        // font size 20.
        list.getChildAt(3).performClick();
        assertTrue(((Activity) list.getContext()).isFinishing());
        assertEquals(3, AppUtils.getTextSizeSetting(me).getIndex());
        assertEquals(20, AppUtils.getTextSizeSetting(me).getFontSize());
        // On reopening, the tick has moved from row 1 to row 3.
        list = textSizes(me);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.setting_selectd_btn).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.setting_selectd_btn).getVisibility());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        DrabeTroMe me = me();
        view(me, R.id.backfeedSetting_layout).performClick();
        DrabeTroFeedBack feedback = opened(DrabeTroFeedBack.class).get();
        // A unique text lets the server's debug store be searched for exactly this feedback.
        String text = unique("反馈");
        type(feedback, R.id.feedback_content, text);
        view(feedback, R.id.send_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> toastIs("感谢您的反馈"), 10000));
        assertTrue(feedback.isFinishing());
        // The debug store returns what the server received, and the feedback text must appear in
        // it.
        assertTrue(get("https://api.news.example/debug/store").contains(text));
    }

    /** The about screen this row opens, and the address its page came from. */
    private DrabeTroAboutUs about(Activity from, int row, String urlPart) {
        view(from, row).performClick();
        DrabeTroAboutUs about = opened(DrabeTroAboutUs.class).get();
        // The loaded URL is also the assertion's message, so a mismatch reports the address that
        // was actually loaded.
        assertTrue(loaded(about), loaded(about).contains(urlPart));
        return about;
    }

    /**
     * Returns the last URL the WebView was asked to load, as recorded by its shadow. The tests
     * fetch that address themselves with get.
     */
    private static String loaded(DrabeTroAboutUs about) {
        return shadowOf((WebView) about.findViewById(R.id.news_content_webview)).getLastLoadedUrl();
    }

    @Test
    public void disclaimerAndAboutPagesLoad() throws Exception {
        DrabeTroMe me = me();
        DrabeTroAboutUs declare = about(me, R.id.smSetting_layout, "page=declare");
        // Fetching the same address directly must not return the page-not-found text.
        assertFalse(get(loaded(declare)).contains("页面不存在"));
        assertFalse(declare.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(get(loaded(about(me, R.id.guanyuSetting_layout, "page=about"))).contains("页面不存在"));
    }

    @Test
    public void moreAppsFromSettingsDownloadsTheApp() throws Exception {
        // prepareHost and startServer run first so that the more-apps page and the apk it links to
        // can be fetched.
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The settings screen is started as if from a notification, with completed set to yes in
        // its extras.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), DrabeTroSetting.class).putExtra("completed", "yes");
        DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class, fromNotification).setup().get();
        assertFalse(settings.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        DrabeTroAboutUs about = about(settings, R.id.tuijianSetting_layout, "action=moreapp");
        // Finds the first href ending in .apk in the page's HTML; group 1 is the link without its
        // quotes.
        Matcher apk = Pattern.compile("href=\"([^\"]+\\.apk)\"").matcher(get(loaded(about)));
        assertTrue(apk.find());
        WebView web = about.findViewById(R.id.news_content_webview);
        // Calls the download listener the screen set on its WebView, passing the apk link, the
        // package-archive mime type and a length of 0.
        shadowOf(web).getDownloadListener().onDownloadStart(apk.group(1), "", "", "application/vnd.android.package-archive", 0);
        // The test polls for up to ten seconds until an activity has been started, and then reads
        // it as the install intent.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk bytes are fetched directly and compared with the file the install intent points
        // at, so the download must be complete and identical.
        byte[] served;
        try (java.io.InputStream in = new java.net.URL(apk.group(1)).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(served.length > 0);
        assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }
}
