/*
 * Reads and writes the favorite table through a helper of its own, which close releases: a caller
 * creates an instance, uses it, then closes it. Each content id has at most one favourite, because
 * contentid is the table's primary key.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.FavoriteRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites, one per content id.
 */
public class FavDBHelper {
    private final DatabaseHelper helper;
    private final SQLiteDatabase db;

    public FavDBHelper(Context context) {
        helper = new DatabaseHelper(context);
        // Opens the database in the constructor, so the instance can be used at once and holds the
        // database until close.
        db = helper.getWritableDatabase();
    }

    public boolean exists(int contentId) {
        Cursor c = db.rawQuery("SELECT 1 FROM favorite WHERE contentid = ?", new String[]{String.valueOf(contentId)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public boolean insert(FavoriteRecord record) {
        ContentValues v = new ContentValues();
        v.put("contentid", record.getContentId());
        v.put("type", record.getType());
        v.put("title", record.getTitle());
        v.put("thumb", record.getThumb());
        v.put("time", record.getTime());
        v.put("added", System.currentTimeMillis());
        // Replacing on conflict overwrites an existing favourite and stamps a new added time, so
        // saving it again moves it to the top of getAll. Returns false only when SQLite reports an
        // error with -1.
        return db.insertWithOnConflict("favorite", null, v, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean delete(int contentId) {
        // True when a row was removed, false when the id was not a favourite.
        return db.delete("favorite", "contentid = ?", new String[]{String.valueOf(contentId)}) > 0;
    }

    /** All favourites, the latest added first. */
    public List<FavoriteRecord> getAll() {
        List<FavoriteRecord> list = new ArrayList<FavoriteRecord>();
        Cursor c = db.rawQuery("SELECT contentid, type, title, thumb, time FROM favorite ORDER BY added DESC", null);
        try {
            while (c.moveToNext()) {
                // Built empty and filled column by column; the added time is used only for
                // ordering and is not read back.
                FavoriteRecord r = new FavoriteRecord(null);
                r.setContentId(c.getInt(0));
                r.setType(c.getInt(1));
                r.setTitle(c.getString(2));
                r.setThumb(c.getString(3));
                r.setTime(c.getString(4));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void close() {
        helper.close();
    }
}
