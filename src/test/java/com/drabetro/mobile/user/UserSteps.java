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

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Steps the user tests share: the launcher and its tabs, the next screen opened, the member on the server. */
final class UserSteps {
    private UserSteps() {
    }

    /** The member as the server now has it (a fresh login). */
    static JSONObject serverCopy(String name) throws Exception {
        // A fresh login reads the member as the server holds it, not the app's local copy. It
        // needs the account's password to be PASSWORD.
        return DrabeTro.getApiClient().login(name, AppTestSupport.PASSWORD).getJSONObject("data");
    }

    /** The launcher, as a user starts the app. */
    static ActivityController<DrabeTroTabActivity> launcher() {
        // Both run before the launcher is built, so its first requests find the host and server
        // ready.
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
        return Robolectric.buildActivity(DrabeTroTabActivity.class).setup();
    }

    /** Taps the bottom tab with this title and returns the screen it shows. */
    static <T extends Activity> T openTab(DrabeTroTabActivity tabs, String title, Class<T> type) {
        ViewGroup group = tabs.findViewById(R.id.hometab_itemgroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every tab whose texts contain the title is tapped. If none does, the assertion below
            // fails with "<title> tab".
            if (AppTestSupport.visibleTexts(group.getChildAt(i)).contains(title)) {
                group.getChildAt(i).performClick();
            }
        }
        Activity shown = AppTestSupport.shown(tabs, null);
        assertEquals(title + " tab", type, shown.getClass());
        return type.cast(shown);
    }

    /** The screen the last tap opened, built as Android builds it. */
    static <T extends Activity> ActivityController<T> opened(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each opened screen can be taken only
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** What the screen last asked another screen for (startActivityForResult), or null. */
    static Intent asked(Activity a) {
        ShadowActivity.IntentForResult r;
        do {
            // Robolectric records a plain startActivity with request code -1. Such entries are
            // skipped and consumed, so only requests for a result are returned.
            r = shadowOf(a).getNextStartedActivityForResult();
        } while (r != null && r.requestCode < 0);
        return r == null ? null : r.intent;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static boolean toastIs(String text) {
        // false also when no toast has been shown, since the latest text is then null.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static boolean waitToast(Activity a, int res) {
        // Polls for up to 10000 ms.
        return AppTestSupport.waitFor(() -> toastIs(a.getString(res)), 10000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View view(Activity a, int id) {
        return a.findViewById(id);
    }
}
