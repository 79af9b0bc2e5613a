/*
 * Delivers a push message through XGPushDelivery, then opens the message list from the discover
 * tab's grid. The test checks that the message is listed and that tapping it opens the article the
 * message names. The title comes from unique so the list can be searched for it, and contentid 101
 * is checked on the started intent.
 */
package com.drabetro.mobile.user;

import static com.drabetro.mobile.AppTestSupport.unique;
import static com.drabetro.mobile.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroFind;
import com.drabetro.mobile.activity.DrabeTroMessage;
import com.drabetro.mobile.activity.tab.DrabeTroTabActivity;
import com.tencent.android.tpush.XGPushDelivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The pushed messages, listed from the discover tab's 消息 entry. (Push switched off: PushTest.) */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void pushedMessageListedAndOpened() {
        DrabeTroTabActivity tabs = launcher().get();
        String title = unique("推送");
        XGPushDelivery.deliver(RuntimeEnvironment.getApplication(), "{\"contentid\":101,\"modelid\":1,\"title\":\"" + title + "\"}");
        // Idling the main looper runs anything the delivery queued before the tab is opened.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = openTab(tabs, "发现", DrabeTroFind.class).findViewById(R.id.find_grid);
        // Grid cells exist only after populateItems. The loop taps the icon of each cell whose
        // visible texts include 消息.
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (AppTestSupport.visibleTexts(cell).contains("消息")) {
                cell.findViewById(R.id.ivAppIcon_laytou).performClick();
            }
        }
        ListView list = opened(DrabeTroMessage.class).get().findViewById(R.id.message_list);
        shadowOf(list).populateItems();
        List<String> shown = AppTestSupport.visibleTexts(list);
        assertTrue(shown.toString(), shown.contains(title));
        // The clicked position is where the title appears in the list's visible texts. The detail
        // activity it starts is read from the application's started-activity queue.
        shadowOf(list).performItemClick(shown.indexOf(title));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrabeTroArticaleDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("contentid", 0));
    }
}
