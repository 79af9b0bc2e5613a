/*
 * Opens the picture-group waterfall through openWaterfall, which builds WaterPullActivity with the
 * usual extras and idles the main looper so the first layout and posted work have run. Each test
 * sets network state, the local server and the first-page cache under the key
 * first_page_group_info before opening. The cached JSON holds a time and a data array of groups
 * with contentid, title, and optional width and height.
 */
package com.drabetro.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.group.FlowView;
import com.drabetro.mobile.group.WaterPullActivity;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The waterfall of picture groups, from the server when online and from the cached first page when offline. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WaterPullActivity openWaterfall() {
        Intent intent = new Intent(app, WaterPullActivity.class).putExtra("isTab", false).putExtra("titleName", "图片");
        WaterPullActivity activity = Robolectric.buildActivity(WaterPullActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void onlineShowsServerGroupsOfflineTheCachedOnesAndTapOpensGroup() {
        AppTestSupport.prepareHost();
        AppTestSupport.startServer();
        WaterPullActivity online = openWaterfall();
        View columns = online.findViewById(R.id.waterfall_container);
        // Waits for the three group titles from the server; the offline reopen below expects these
        // same three titles.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(columns)
                .containsAll(Arrays.asList("初雪后的老城", "湿地候鸟", "街头手艺人")), 8000));
        // Volume-up is not consumed, so it still reaches the system.
        assertFalse(online.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        AppTestSupport.network(false);
        WaterPullActivity activity = openWaterfall();
        View root = activity.findViewById(R.id.waterfall_container);
        // Read once without waiting: offline, the titles are expected to be on screen as soon as
        // the screen has opened.
        List<String> texts = AppTestSupport.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("初雪后的老城", "湿地候鸟", "街头手艺人")));
        // The first FlowView found is expected to be group 201, whose id the tap passes on as
        // contentid.
        AppTestSupport.find(root, FlowView.class).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrabeTroGroupPicsDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(201, next.getIntExtra("contentid", 0));
    }

    /** Columns balance by the heights the pictures are shown at: a square one is taller in a column than a wide one of more pixels. */
    @Test
    public void nextPictureGoesToTheShorterColumnOnScreen() {
        AppTestSupport.network(false);
        // Group 1 is 100x100, group 2 is 1000x500 and group 3 has no size. At a common column
        // width w, the square shows w tall and the wide one w/2. With 1 in column 0 and 2 in
        // column 1, column 1 is shorter and takes group 3.
        AppUtils.saveCache(app, "{\"time\":\"1\",\"data\":[{\"contentid\":1,\"title\":\"方\",\"width\":100,\"height\":100},"
                + "{\"contentid\":2,\"title\":\"宽\",\"width\":1000,\"height\":500},{\"contentid\":3,\"title\":\"三\"}]}", "first_page_group_info");
        ViewGroup columns = openWaterfall().findViewById(R.id.waterfall_container);
        assertEquals(Arrays.asList("宽", "三"), AppTestSupport.visibleTexts(columns.getChildAt(1)));
    }

    /** A full first page shown, the bottom reached with no further server page: the pictures stay. */
    @Test
    public void noFurtherServerPageKeepsThePictures() {
        AppTestSupport.startServer();
        StringBuilder data = new StringBuilder();
        // Ten groups with ids and titles numbered 1 to 10, joined by commas.
        for (int i = 1; i <= 10; i++) data.append(i > 1 ? "," : "").append("{\"contentid\":").append(i).append(",\"title\":\"图").append(i).append("\"}");
        AppUtils.saveCache(app, "{\"time\":\"1\",\"data\":[" + data + "]}", "first_page_group_info");
        AppTestSupport.network(false);
        // Opened offline so the cached page shows, then the network comes back so reaching the
        // bottom can ask the server for more.
        WaterPullActivity activity = openWaterfall();
        AppTestSupport.network(true);
        PageInfo last = new PageInfo();
        last.setPage(1);
        AppUtils.savePageInfo(app, last, "last_request_group_pic_time");
        View scroll = activity.findViewById(R.id.waterfall_scroll);
        // A y of 100000 is meant to land past the end of the content, at the bottom.
        scroll.scrollTo(0, 100000);
        AppTestSupport.settle(scroll, 3000);
        assertEquals(View.VISIBLE, scroll.getVisibility());
        // The last cached picture is still among the visible texts after the bottom-reached load.
        assertTrue(AppTestSupport.visibleTexts(scroll).contains("图10"));
    }

    @Test
    public void offlineWithoutCacheSaysNoData() {
        AppTestSupport.network(false);
        Activity activity = openWaterfall();
        // No network and no cache: a toast says there is no data, and the background image stays
        // visible.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_bg).getVisibility());
    }
}
