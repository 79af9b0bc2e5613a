/*
 * Checks the special-topic home: its column pages, their slides and topic lists, opening a topic,
 * and taking a column off through the edit panel. specialTab stores an app list whose only entry
 * is app:special, launches the tab host and returns the home shown on its first tab. The edit is
 * saved when the panel closes, so the test launches again through specialTab to see it kept, and
 * Home.reset after the test restores the shipped settings.
 */
package com.drabetro.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroSpTopicDetail;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The special-topic home: its columns, their lists, column editing. */
@RunWith(RobolectricTestRunner.class)
public class SpecialHomeTest {

    /**
     * Puts back the app list that specialTab stores and the column edit the test saves.
     */
    @After
    public void shippedSettings() {
        Home.reset();
    }

    /** One page per column with its slides and topics; a topic opens; a column taken off is saved and gone at the next start. */
    @Test
    public void columnsListsAndColumnEditing() throws Exception {
        DrabeTroHomeSpecial special = specialTab();
        assertEquals(Arrays.asList("专题聚焦", "往期专题"), AppTestSupport.visibleTexts(special.findViewById(R.id.indicator)));
        assertFalse(special.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));   // volume keys keep working
        ViewPager pager = (ViewPager) special.findViewById(R.id.newViewPager);
        // Page 0 is 专题聚焦 and page 1 is 往期专题; each loads its own topic list.
        ListView first = Home.list(pager, 0), second = Home.list(pager, 1);
        assertTrue(AppTestSupport.waitFor(() -> Arrays.asList("专题：社区新变化").equals(Home.titles(first)), 8000));
        assertEquals("专题：社区新变化", ((TextView) first.findViewById(R.id.adapter_slide_title)).getText().toString());
        assertTrue(AppTestSupport.waitFor(() -> Arrays.asList("专题：创业服务").equals(Home.titles(second)), 8000));
        // Child 0 of the first list is the slide header, so child 1 is its first topic, which
        // carries content id 1001.
        first.performItemClick(first.getChildAt(1), 1, 0);
        Intent topic = shadowOf((Application) Home.app()).getNextStartedActivity();
        assertEquals(DrabeTroSpTopicDetail.class.getName(), topic.getComponent().getClassName());
        assertEquals(1001, topic.getIntExtra("contentid", 0));

        // The down button opens the column panel; the grid of columns in use is read after it
        // settles.
        special.findViewById(R.id.change_column_down).performClick();
        AppTestSupport.settle(special.getWindow().getDecorView(), 1000);
        GridView use = (GridView) special.findViewById(R.id.gridview_use);
        use.performItemClick(use.getChildAt(0), 0, 0);      // the first column stays
        use.performItemClick(use.getChildAt(1), 1, 0);      // 往期专题 taken off
        AppTestSupport.settle(use, 1000);
        // The column taken off moves to the unused grid.
        assertEquals(Arrays.asList("往期专题"), AppTestSupport.visibleTexts(special.findViewById(R.id.gridview_unuse)));
        // Closing the panel saves the columns and rebuilds the indicator with the one left.
        special.findViewById(R.id.change_column_up).performClick();
        AppTestSupport.settle(special.getWindow().getDecorView(), 2000);
        assertEquals(Arrays.asList("专题聚焦"), AppTestSupport.visibleTexts(special.findViewById(R.id.indicator)));
        // specialTab launches again, so this reads the saved columns back.
        assertEquals(Arrays.asList("专题聚焦"), AppTestSupport.visibleTexts(specialTab().findViewById(R.id.indicator)));
    }

    /** The app started with the special topics as its first tab. */
    private static DrabeTroHomeSpecial specialTab() throws Exception {
        // With one app entry, the special home is the first tab the host shows.
        Home.setting("applist", new JSONArray().put(new JSONObject().put("name", "专题").put("type", "app:special")));
        DrabeTroTabActivity tabs = AppTestSupport.launch(DrabeTroTabActivity.class);
        // Settles for up to 10000 ms so both column pages have loaded before the home is returned.
        AppTestSupport.settle(tabs.getWindow().getDecorView(), 10000);
        return (DrabeTroHomeSpecial) AppTestSupport.shown(tabs, null);
    }
}
