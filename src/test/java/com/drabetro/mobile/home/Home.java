package com.drabetro.mobile.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.drabetro.mobile.model.DrabeTroItemBase;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Small helpers of the start and home tests: the stored app settings, the lists of a home. */
final class Home {
    private Home() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the app settings with one value changed, as the app keeps them, and reads them back as at start. */
    static void setting(String key, Object value) throws Exception {
        // Starts from the current config, so earlier setting() calls in the same test are kept.
        JSONObject json = DrabeTro.getConfig().toJson().put(key, value);
        // commit() writes synchronously, so getAppSettings below reads the new value.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("app_settings", json.toString()).commit();
        DrabeTro.setConfig(null);
        DrabeTro.setConfig(AppUtils.getAppSettings(app()));
    }

    /** The app from its launcher, the first list of the news tab loaded. */
    static DrabeTroTabActivity newsTabs() {
        DrabeTroTabActivity tabs = AppTestSupport.launch(DrabeTroTabActivity.class);
        ViewPager pager = (ViewPager) AppTestSupport.shown(tabs, null).findViewById(R.id.newViewPager);
        // Up to 15 s for the first page to show titles. The result is ignored, so a timeout
        // surfaces in the caller's asserts.
        AppTestSupport.waitFor(() -> pager.getChildCount() > 0 && !titles(list(pager, 0)).isEmpty(), 15000);
        AppTestSupport.settle(tabs.getWindow().getDecorView(), 3000);
        return tabs;
    }

    /** The list of the pager's page (the page is made when not yet there). */
    static ListView list(ViewPager pager, int page) {
        PagerAdapter adapter = pager.getAdapter();
        // The update is opened and finished around instantiateItem as ViewPager does, so the
        // fragment's view exists when it is read below.
        adapter.startUpdate(pager);
        Fragment fragment = (Fragment) adapter.instantiateItem(pager, page);
        adapter.finishUpdate(pager);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.adapter_channel_list)).getRefreshableView();
    }

    /** The titles of the list's rows (headers and footer left out). */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // ListView positions include headers and footers. For example, a count of 6 with 1 header
        // and 1 footer gives positions 1 to 4.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((DrabeTroItemBase) list.getItemAtPosition(i)).getTitle());
        }
        return out;
    }

    /** The content of the weather popup the home's "+" button opened. */
    static View popup(Activity home) {
        // Both fields are private and read by name; renaming either in the app breaks this.
        Object menu = ReflectionHelpers.getField(home, "tabPopupMenu");
        return ((PopupWindow) ReflectionHelpers.getField(menu, "popupWindow")).getContentView();
    }

    /** The first view showing that text, under root. */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * After a test: the settings are static in the app, so the next test's start reads the shipped ones again;
     * scrolls still under way end now (a frame left over would run in the next test's set-up, before its app).
     */
    static void reset() {
        DrabeTro.setConfig(null);
        // Three seconds of looper time let pending scroll frames run out now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
