package com.drabetro.mobile.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.api.DrabeTroApi;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Steps the user tests share: members made through the app's API, the Me tab, the next screen opened. */
final class UserSteps {
    static final String PASSWORD = "pw123456";

    private UserSteps() {
    }

    static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    static String newPhone() {
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** The code the stand-in server texted to the number. */
    static String smsCode(String phone) throws Exception {
        return new JSONObject(get("https://api.news.example/debug/sms?mobile=" + phone)).getString("code");
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** A new member with a verified phone, made as the app's registration does, and logged in here. */
    static UserInfo loggedIn(String name) throws Exception {
        DrabeTroApi api = DrabeTro.getApiClient();
        String phone = newPhone();
        api.sendMessage("", phone);
        JSONObject reply = api.register("", name, name + "@example.com", PASSWORD, smsCode(phone), phone);
        UserInfo user = new UserInfo(reply.getJSONObject("data"));
        AppUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The member as the server now has it (a fresh login). */
    static JSONObject serverCopy(String name) throws Exception {
        return DrabeTro.getApiClient().login(name, PASSWORD).getJSONObject("data");
    }

    /** The launcher, as a user starts the app. */
    static ActivityController<DrabeTroTabActivity> launcher() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
        return Robolectric.buildActivity(DrabeTroTabActivity.class).setup();
    }

    /** Taps the bottom tab with this title and returns the screen it shows. */
    static <T extends Activity> T openTab(DrabeTroTabActivity tabs, String title, Class<T> type) {
        ViewGroup group = tabs.findViewById(R.id.hometab_itemgroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppTestSupport.visibleTexts(group.getChildAt(i)).contains(title)) {
                group.getChildAt(i).performClick();
            }
        }
        T found = null;
        for (Activity a : DrabeTro.activityStack) {
            if (type.isInstance(a)) {
                found = type.cast(a);
            }
        }
        assertNotNull(title + " tab", found);
        return found;
    }

    /** The screen the last tap opened, built as Android builds it. */
    static <T extends Activity> ActivityController<T> opened(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** What the screen last asked another screen for (startActivityForResult), or null. */
    static Intent asked(Activity a) {
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(a).getNextStartedActivityForResult();
        } while (r != null && r.requestCode < 0);
        return r == null ? null : r.intent;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static boolean waitToast(Activity a, int res) {
        return AppTestSupport.waitFor(() -> toastIs(a.getString(res)), 10000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View view(Activity a, int id) {
        return a.findViewById(id);
    }
}
