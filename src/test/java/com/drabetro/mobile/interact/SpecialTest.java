/*
 * Exercises the special-topic list with its slide gallery and a topic detail with expandable
 * groups. The test builds the list as the tab host would, waits for rows and slides, checks the
 * paging end, and taps both a slide and a row to check the detail intents. From the topic screen,
 * a child row opens an article by its content id. It then moves the gallery to slide 1, primes the
 * slide cache through the API client and runs the screen through a pause-to-resume cycle, which
 * must bring the description back to the first slide. The controller is kept for that lifecycle
 * step.
 */
package com.drabetro.mobile.interact;

import static com.drabetro.mobile.interact.InteractSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroSpTopic;
import com.drabetro.mobile.activity.DrabeTroSpTopicDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Special topics: the list with its slide gallery (DrabeTroSpTopic) and a topic with its groups (DrabeTroSpTopicDetail). */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest {

    @Before
    public void setUp() {
        // Before each test: prepare the host, then start the server that the screen's requests
        // reach.
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
    }

    @Test
    public void galleryListAndTopicGroups() throws Exception {
        // nothing in the app starts this screen; it reads the extras the tab host gives its list screens
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), DrabeTroSpTopic.class).putExtra("isTab", true).putExtra("titleName", "专题");
        // The controller is kept, not just the activity, because the last step drives pause, stop,
        // restart, start and resume on it.
        ActivityController<DrabeTroSpTopic> screen = Robolectric.buildActivity(DrabeTroSpTopic.class, tab).setup();
        DrabeTroSpTopic list = screen.get();
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        View root = list.getWindow().getDecorView();
        // waitFor's boolean is asserted so that a list that never loads fails here rather than
        // later.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(root).contains("专题：创业服务"), 8000));
        AppTestSupport.settle(root, 1000);
        Gallery gallery = list.findViewById(R.id.image_wall_gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // The server supplies two slides; the description layout shows the title of the selected
        // slide, which is the first one at start.
        assertEquals(2, gallery.getCount());
        assertTrue(AppTestSupport.visibleTexts(list.findViewById(R.id.iamge_dec_layout)).contains("专题：社区新变化"));
        // Run after the gallery checks, because scrolling the list to its end must not change the
        // row count.
        assertPagingEnds(list);

        // Tapping slide 0 must start the topic detail with that slide's content id, 1001.
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        Intent slide = shadowOf(list).getNextStartedActivity();
        assertEquals(DrabeTroSpTopicDetail.class.getName(), slide.getComponent().getClassName());
        assertEquals(1001, slide.getIntExtra("contentid", 0));

        ListView lv = refresh(list).getRefreshableView();
        View row = rowWith(lv, "专题：创业服务");
        // Row taps go through performItemClick with the row's adapter position, as a real tap
        // does, so the list's item listener builds the intent.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The detail is built from the exact intent the list started, so the extras it reads are
        // the ones the list put in.
        Activity topic = Robolectric.buildActivity(DrabeTroSpTopicDetail.class, open).setup().get();
        ExpandableListView groups = topic.findViewById(R.id.expandableListView);
        // The groups load asynchronously, so the wait is on a child title inside the
        // ExpandableListView.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(groups).contains("便民服务指南"), 8000));
        List<String> shown = AppTestSupport.visibleTexts(topic.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("专题：创业服务") && shown.contains("政策解读") && shown.contains("小微企业贷款申请流程进一步简化"));
        assertFalse(topic.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));   // volume keys keep working

        // Clicks the visible child row; the topic must start the article screen with that item's
        // content id, 104.
        rowWith(groups, "小微企业贷款申请流程进一步简化").performClick();
        Intent article = shadowOf(topic).getNextStartedActivity();
        assertEquals(DrabeTroArticaleDetail.class.getName(), article.getComponent().getClassName());
        assertEquals(104, article.getIntExtra("contentid", 0));

        // on the second slide; the special home's first column (class 31, one slide) leaves its slides
        // in the slide cache the gallery shows again when the screen comes back
        gallery.setSelection(1);
        // After selection 1 settles, the description shows the second slide's title, the row title
        // used above.
        AppTestSupport.settle(root, 1000);
        assertTrue(AppTestSupport.visibleTexts(list.findViewById(R.id.iamge_dec_layout)).contains("专题：创业服务"));
        // Requests the class-31 slides directly so that the cache holds them before the screen
        // returns.
        DrabeTro.getApiClient().getSpecialSlidesByClass(list, "", 31);
        screen.pause().stop().restart().start().resume();
        AppTestSupport.settle(root, 1000);
        assertTrue(AppTestSupport.visibleTexts(list.findViewById(R.id.iamge_dec_layout)).contains("专题：社区新变化"));
    }
}
