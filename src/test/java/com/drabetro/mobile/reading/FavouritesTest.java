/*
 * Drives one article through being read, favourited, listed, reopened and unfavourited under
 * Robolectric. The article screen opens with the extras Reading.listItem builds for content 101.
 * Its favourite button is clicked until the success toast shows. The favourites activity is then
 * built, and its first row is checked and clicked to confirm it reopens content 101. A second
 * click on the same button removes the entry, and the list must show it gone after a pause and
 * resume.
 */
package com.drabetro.mobile.reading;

import static com.drabetro.mobile.AppTestSupport.open;
import static com.drabetro.mobile.AppTestSupport.waitFor;
import static com.drabetro.mobile.reading.Reading.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drabetro.mobile.AppTestSupport;
import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.db.ChannelDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Read marks, favourites added and removed, the favourites list opening them again. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouriteAddedListedReopenedAndRemoved() throws Exception {
        final DrabeTroArticaleDetail article = open(DrabeTroArticaleDetail.class, Reading.listItem(1, 101));
        // Opening the detail screen alone is expected to mark content 101 as read in the channel
        // database.
        assertTrue(ChannelDao.isContentRead(Reading.app(), 101));
        final View favourite = article.findViewById(R.id.tool_favorite_imgBtn);
        // The click is repeated on each check, so the favourite goes through whenever the screen
        // first accepts it. The check stops at the first success toast, so no later click can
        // toggle it off again.
        assertTrue(waitFor(() -> {
            favourite.performClick();
            return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
        }, 8000));
        ActivityController<DrabeTroFavNews> list = Robolectric.buildActivity(DrabeTroFavNews.class, new Intent()).setup();
        ListView rows = list.get().findViewById(R.id.fav_list);
        // Robolectric does not lay out ListView rows on its own, so getChildAt(0) would be null
        // without populateItems.
        shadowOf(rows).populateItems();
        assertEquals("青禾市新建三座社区图书馆开放", AppTestSupport.visibleTexts(rows.getChildAt(0)).get(0));
        shadowOf(rows).performItemClick(0);
        Intent reopened = next(list.get());
        assertEquals(DrabeTroArticaleDetail.class.getName(), reopened.getComponent().getClassName());
        assertEquals(101, reopened.getIntExtra("contentid", 0));
        // favourite still belongs to the first article screen, so this click toggles the same
        // content off.
        favourite.performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        list.pause().resume();
        // rows was looked up once, so the count comes from whatever adapter the list holds after
        // resuming.
        assertEquals(0, rows.getAdapter().getCount());
    }
}
