package com.drabetro.mobile.interact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.view.refresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Shared by this area's tests. */
final class InteractSupport {
    private InteractSupport() {
    }

    /** In the "choose from" dialog shown, picks "from the album", and the picker returns the file. */
    static void pickFromAlbum(Activity a, File file) {
        // Item 1 is the album. The app must then start a chooser for a result, as checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picker's answer is the file as a file URI.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Scrolls the list to its last row and lets the fling end there, as a user does; then lets the load run. */
    static void scrollToEnd(PullToRefreshListView refresh) {
        ListView lv = refresh.getRefreshableView();
        lv.setSelection(lv.getCount() - 2); // the last row above the (not selectable) footer
        // Lets the selection lay the list out at its end before the scroll state is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Calls the listener directly with the idle state, since no real fling happens here.
        // Loading the next page starts from this call.
        refresh.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppTestSupport.settle(refresh.getRootView(), 3000);
    }

    /** On a list's last page: scrolling to the end loads nothing more and the footer says so. */
    static void assertPagingEnds(Activity list) {
        PullToRefreshListView refresh = refresh(list);
        int rows = refresh.getRefreshableView().getCount();
        scrollToEnd(refresh);
        // Twice, so a second attempt at the end must not load anything either.
        scrollToEnd(refresh);
        org.junit.Assert.assertEquals(rows, refresh.getRefreshableView().getCount());
        org.junit.Assert.assertTrue(AppTestSupport.visibleTexts(refresh).contains("没有更多数据了"));
    }

    /** A list screen (votes, surveys, events, lives) as the discover grid (AppGridAdapter) opens it, once its first page shows. */
    static Activity openList(Class<? extends Activity> list, String type) {
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), list).putExtra("isTab", false).putExtra("titleName", "t").putExtra("type", type);
        Activity home = Robolectric.buildActivity(list, tab).setup().get();
        ListView lv = refresh(home).getRefreshableView();
        // More than one row means the first page has arrived, not just the footer.
        AppTestSupport.waitFor(() -> lv.getCount() > 1, 8000);
        AppTestSupport.settle(lv, 1000);
        return home;
    }

    /** The list screen, a tap on the row titled title, and the detail screen it opens. */
    static Activity openFromList(Class<? extends Activity> list, String type, String title) {
        Activity home = openList(list, type);
        ListView lv = refresh(home).getRefreshableView();
        View row = rowWith(lv, title);
        // getPositionForView gives the adapter position of the row, which is what the click
        // handler receives.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> target = (Class<? extends Activity>) ReflectionHelpers.loadClass(home.getClassLoader(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(target, next).setup().get();
        // Waits up to 8 s for the detail screen to show the tapped title.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).contains(title), 8000);
        return detail;
    }

    /** The list's row (child) showing the text. */
    static View rowWith(ListView lv, String text) {
        // Only rows laid out as children are searched. A row scrolled out of view is not found.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (AppTestSupport.visibleTexts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + AppTestSupport.visibleTexts(lv));
    }

    /** A comment screen as the detail screens open it: topicid and title. */
    static <T extends Activity> T openComments(Class<T> screen, int topic) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("topicid", topic).putExtra("title", "t");
        T a = Robolectric.buildActivity(screen, i).setup().get();
        AppTestSupport.settle(a.getWindow().getDecorView(), 3000);
        return a;
    }

    /** The message of the dialog shown last. */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The toast that shows next, once the app's threads have settled (null: none). */
    static String toast(Activity a) {
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 8000);
        // The toast can show before the work behind it ends, such as a list reload. Settling lets
        // that work finish first.
        AppTestSupport.settle(a.getWindow().getDecorView(), 2000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Comment screens: opens the editor from the bar unless open (a reply), types and taps send. */
    static void type(Activity a, String text) {
        // A reply already opens the editor. Tapping the input bar again is only needed when it is
        // closed.
        if (a.findViewById(R.id.bottom_comment_layout).getVisibility() != View.VISIBLE) a.findViewById(R.id.input_comment_edit).performClick();
        ((EditText) a.findViewById(R.id.comment_bottom_Content)).setText(text);
        // Cleared just before send, so toast() sees only this send's result.
        ShadowToast.reset();
        a.findViewById(R.id.comment_bottom_send_btn).performClick();
    }

    /** Comment screens: taps row pos and picks the popup menu's item (0 顶, 1 回复, 2 举报). */
    static void menu(Activity a, int pos, int item) {
        ListView lv = refresh(a).getRefreshableView();
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
        // The menu is the latest popup window. Its items are a GridView with the id listView.
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        ShadowToast.reset();
        grid.performItemClick(null, item, item);
    }

    /** The entry of a list the stand-in server stores (its debug view of the store) whose key has the value; null if none. */
    static JSONObject stored(String list, String key, String value) throws Exception {
        JSONArray all = new JSONObject(AppTestSupport.get("https://api.news.example/debug/store")).optJSONArray(list);
        // Searches from the last entry back, so the newest match wins. A missing list gives -1, so
        // the loop is skipped and null is returned.
        for (int i = all == null ? -1 : all.length() - 1; i >= 0; i--) {
            if (value.equals(all.getJSONObject(i).optString(key))) return all.getJSONObject(i);
        }
        return null;
    }

    /** The screen's pull-to-refresh list. */
    static PullToRefreshListView refresh(Activity a) {
        return a.findViewById(R.id.lv_item_news);
    }
}
