package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.model.ListItem;
import com.drabetro.mobile.model.PageInfo;
import com.drabetro.mobile.model.PushPayload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the app's stored data: channels, cached articles and lists, page infos, read
 * marks and pushed messages.
 */
public class ChannelDao {

    private static SQLiteDatabase db(Context context) {
        // Every method uses the same open database from DatabaseHelper.shared.
        return DatabaseHelper.shared(context);
    }

    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value becomes a bind argument; a null value becomes the text "null".
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    // ---------------------------------------------------------------- channels

    /** The channels of a home screen type, selected (1) or not (0), in their saved order. */
    public static List<ChannelInfo> getChannels(Context context, int selected, String type) {
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        Cursor c = db(context).rawQuery("SELECT json FROM channel WHERE type = ? AND selected = ? ORDER BY sort",
                args(type, selected));
        try {
            while (c.moveToNext()) {
                list.add(new ChannelInfo(new JSONObject(c.getString(0))));
            }
        } catch (JSONException e) {
            // One stored row that is not valid JSON fails the whole read rather than being
            // skipped.
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Stores the channels, in this order, as the selected (1) or unselected (0) ones of their home
     * screen type; a channel saved here leaves the other group.
     */
    public static void saveChannels(Context context, List<ChannelInfo> channels, int selected) {
        SQLiteDatabase db = db(context);
        // The transaction saves either all channels or none of them.
        db.beginTransaction();
        try {
            int sort = 0;
            for (ChannelInfo channel : channels) {
                // The channel table has no key, so the old row of this type and category id is
                // deleted first. It can be in either group, which keeps each channel in one place
                // only.
                db.delete("channel", "type = ? AND catid = ?", args(channel.getType(), channel.getCategoryId()));
                ContentValues v = new ContentValues();
                v.put("type", channel.getType());
                v.put("selected", selected);
                // Sort starts at 0 on every call: a channel's position in this list.
                v.put("sort", sort++);
                v.put("catid", channel.getCategoryId());
                // The stored JSON also carries the selected flag, matching the column.
                v.put("json", channel.toJson().put("selected", selected).toString());
                db.insert("channel", null, v);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- articles

    /** The cached article, or null. */
    public static Article getArticle(Context context, int contentId) {
        Cursor c = db(context).rawQuery("SELECT json FROM article WHERE contentid = ?", args(contentId));
        try {
            // A row that cannot be parsed counts as not cached.
            return c.moveToFirst() ? new Article(new JSONObject(c.getString(0))) : null;
        } catch (JSONException | DataException e) {
            return null;
        } finally {
            c.close();
        }
    }

    public static void saveArticle(Context context, Article article) {
        ContentValues v = new ContentValues();
        v.put("contentid", article.getContentId());
        v.put("json", article.toJson().toString());
        // Replaces any earlier copy of the same content id.
        db(context).insertWithOnConflict("article", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- page infos and list caches

    /** The paging state of list id of the type; a new PageInfo when none is stored. */
    public static PageInfo getPageInfo(Context context, int id, String type) {
        // Lists without a key share the row stored under the empty key, apart from the keyed rows.
        return getPageInfo(context, id, "", type);
    }

    public static PageInfo getPageInfo(Context context, int id, String key, String type) {
        Cursor c = db(context).rawQuery("SELECT json FROM page_info WHERE id = ? AND key = ? AND type = ?",
                args(id, key, type));
        try {
            // Never null: a missing or unparsable row gives a new PageInfo.
            return c.moveToFirst() ? new PageInfo(new JSONObject(c.getString(0))) : new PageInfo();
        } catch (JSONException e) {
            return new PageInfo();
        } finally {
            c.close();
        }
    }

    public static void savePageInfo(Context context, int id, PageInfo pageInfo, String type) {
        savePageInfo(context, id, pageInfo, "", type);
    }

    /** Saves the paging state of list id under a key (the comment lists use the topic id). */
    public static void savePageInfo(Context context, int id, PageInfo pageInfo, String key, String type) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("key", key);
        v.put("type", type);
        v.put("json", pageInfo.toJson().toString());
        // One row per id, key and type; saving again replaces it.
        db(context).insertWithOnConflict("page_info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Keeps the first page of a channel's list for showing before the network answers. */
    public static void saveListCache(Context context, List<ListItem> items, int catId, String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copied into an ArrayList so the written object is a serializable list whatever List
            // is passed. Items that are not Serializable make writeObject throw, which ends in
            // IllegalStateException.
            out.writeObject(new ArrayList<ListItem>(items));
            // Closing flushes the stream before the bytes are taken.
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues v = new ContentValues();
        v.put("catid", catId);
        v.put("name", name);
        v.put("data", bytes.toByteArray());
        db(context).insertWithOnConflict("list_cache", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The cached first page of a channel's list; empty when there is none. */
    @SuppressWarnings("unchecked")
    public static List<ListItem> getListCache(Context context, int catId, String name) {
        Cursor c = db(context).rawQuery("SELECT data FROM list_cache WHERE catid = ? AND name = ?", args(catId, name));
        try {
            if (c.moveToFirst()) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
                // The blob holds the ArrayList written by saveListCache.
                return (List<ListItem>) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // an unreadable cache counts as none
        } finally {
            c.close();
        }
        return new ArrayList<ListItem>();
    }

    // ---------------------------------------------------------------- read marks

    /** Whether the content was opened (a row of the news-deal table exists). */
    public static boolean isContentRead(Context context, int contentId) {
        // Checks against the shared database rather than opening a helper of its own.
        return NewsDealDBHelper.exists(db(context), contentId);
    }

    /** Records the status of an opened content, adding its row when there is none. */
    public static void updateContentStatus(Context context, int status, int contentId) {
        SQLiteDatabase db = db(context);
        ContentValues v = new ContentValues();
        v.put("status", status);
        // Updates first; a row with type 0 is inserted only when none matched.
        if (db.update("news_deal", v, "contentid = ?", args(contentId)) == 0) {
            v.put("contentid", contentId);
            v.put("type", 0);
            db.insert("news_deal", null, v);
        }
    }

    // ---------------------------------------------------------------- pushed messages

    public static boolean isPushSaved(Context context, PushPayload push) {
        Cursor c = db(context).rawQuery("SELECT 1 FROM push WHERE contentid = ? AND modelid = ?",
                args(push.getContentId(), push.getModelId()));
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static void savePush(Context context, PushPayload push) {
        ContentValues v = new ContentValues();
        v.put("contentid", push.getContentId());
        v.put("modelid", push.getModelId());
        v.put("status", push.getStatus());
        // The time of saving orders the list. Saving the same content and model again replaces the
        // row and moves it to the top.
        v.put("time", System.currentTimeMillis());
        v.put("json", push.toJson().toString());
        db(context).insertWithOnConflict("push", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The pushed messages, the latest first. */
    public static List<PushPayload> getPushList(Context context) {
        List<PushPayload> list = new ArrayList<PushPayload>();
        Cursor c = db(context).rawQuery("SELECT json, status FROM push ORDER BY time DESC", null);
        try {
            while (c.moveToNext()) {
                PushPayload push = new PushPayload(new JSONObject(c.getString(0)));
                push.parseFields();
                // The status column wins over the status inside the JSON.
                push.setStatus(c.getInt(1));
                list.add(push);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }
}
