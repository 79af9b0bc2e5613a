package com.drabetro.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.model.FavoriteRecord;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.NewsArticle;
import com.drabetro.mobile.model.NewsDealRecord;
import com.drabetro.mobile.model.PageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void favouriteAddedFoundRemoved() {
        FavDBHelper db = new FavDBHelper(ctx);
        FavoriteRecord record = new FavoriteRecord(null);
        record.setContentId(42);
        record.setType(1);
        record.setTitle("标题");
        assertFalse(db.exists(42));
        assertTrue(db.insert(record));
        assertTrue(db.exists(42));
        assertEquals("标题", db.getAll().get(0).getTitle());
        assertTrue(db.delete(42));
        assertFalse(db.exists(42));
        db.close();
    }

    @Test
    public void readMarkRecordedOnce() {
        NewsDealRecord record = new NewsDealRecord();
        record.setContentId(7);
        record.setStatus(0);
        record.setType(1);
        for (int i = 0; i < 2; i++) {
            NewsDealDBHelper db = new NewsDealDBHelper(ctx);
            if (!db.exists(7)) {
                db.insert(record);
            }
            db.close();
        }
        assertTrue(ChannelDao.isContentRead(ctx, 7));
        assertFalse(ChannelDao.isContentRead(ctx, 8));
        ChannelDao.updateContentStatus(ctx, 1, 8);
        assertTrue(ChannelDao.isContentRead(ctx, 8));
    }

    @Test
    public void channelsSavedInOrderWithSelectedFlag() {
        ChannelInfo a = new ChannelInfo(0, 1, "要闻", "", "", 0, 0, 0, 1, "news");
        ChannelInfo b = new ChannelInfo(0, 2, "本地", "", "", 0, 0, 0, 1, "news");
        ChannelInfo c = new ChannelInfo(0, 3, "财经", "", "", 0, 0, 0, 1, "news");
        ChannelDao.saveChannels(ctx, Arrays.asList(b, a, c), 1);
        // the user drops 要闻 from the selected channels
        ChannelDao.saveChannels(ctx, Arrays.asList(b, c), 1);
        ChannelDao.saveChannels(ctx, Arrays.asList(a), 0);
        List<ChannelInfo> selected = ChannelDao.getChannels(ctx, 1, "news");
        assertEquals(2, selected.size());
        assertEquals("本地", selected.get(0).getName());
        assertEquals(3, selected.get(1).getCategoryId());
        assertEquals(1, selected.get(1).getColumnType());
        List<ChannelInfo> unselected = ChannelDao.getChannels(ctx, 0, "news");
        assertEquals(1, unselected.size());
        assertEquals(0, unselected.get(0).getColumnType());
        assertTrue(ChannelDao.getChannels(ctx, 1, "special").isEmpty());
    }

    @Test
    public void listCacheAndPageInfoReadBack() throws Exception {
        List<ListItem> items = new ArrayList<ListItem>();
        items.add(new NewsArticle(new JSONObject("{\"contentid\":5,\"title\":\"头条\",\"thumb\":\"t.jpg\"}"), 1, "100"));
        ChannelDao.saveListCache(ctx, items, 1, "news_1");
        NewsArticle cached = (NewsArticle) ChannelDao.getListCache(ctx, 1, "news_1").get(0);
        assertEquals(5, cached.getContentId());
        assertEquals("头条", cached.getTitle());
        assertTrue(ChannelDao.getListCache(ctx, 2, "news_2").isEmpty());

        PageInfo pageInfo = ChannelDao.getPageInfo(ctx, 1, "app:news");
        assertFalse(pageInfo.hasMore());
        pageInfo.setTime("100");
        pageInfo.setPage(1);
        pageInfo.setMore(true);
        ChannelDao.savePageInfo(ctx, 1, pageInfo, "app:news");
        PageInfo read = ChannelDao.getPageInfo(ctx, 1, "app:news");
        assertEquals("100", read.getTime());
        assertTrue(read.hasMore());
        assertFalse(ChannelDao.getPageInfo(ctx, 1, "42", "app:comment").hasMore());
    }
}
