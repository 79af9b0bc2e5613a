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

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.group.FlowView;
import com.drabetro.mobile.group.WaterPullActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Job 37: the waterfall of picture groups, from the server when online and from the cached first page when offline. */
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
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(columns)
                .containsAll(Arrays.asList("初雪后的老城", "湿地候鸟", "街头手艺人")), 8000));
        assertFalse(online.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        AppTestSupport.network(false);
        WaterPullActivity activity = openWaterfall();
        View root = activity.findViewById(R.id.waterfall_container);
        List<String> texts = AppTestSupport.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("初雪后的老城", "湿地候鸟", "街头手艺人")));
        AppTestSupport.find(root, FlowView.class).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrabeTroGroupPicsDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(201, next.getIntExtra("contentid", 0));
    }

    @Test
    public void offlineWithoutCacheSaysNoData() {
        AppTestSupport.network(false);
        Activity activity = openWaterfall();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_bg).getVisibility());
    }
}
