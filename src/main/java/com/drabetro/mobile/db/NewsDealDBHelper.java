/*
 * Checks and records opened contents in the news_deal table. The static exists is shared with
 * ChannelDao.isContentRead, which passes in its own shared database. An instance works through the
 * helper it opens and must be closed.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.NewsDealRecord;

/**
 * The news-deal table: one row per content the user has opened.
 */
public class NewsDealDBHelper {
    private final DatabaseHelper helper;
    private final SQLiteDatabase db;

    public NewsDealDBHelper(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    public boolean exists(int contentId) {
        return exists(db, contentId);
    }

    static boolean exists(SQLiteDatabase db, int contentId) {
        Cursor c = db.rawQuery("SELECT 1 FROM news_deal WHERE contentid = ?", new String[]{String.valueOf(contentId)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void insert(NewsDealRecord record) {
        ContentValues v = new ContentValues();
        v.put("contentid", record.getContentId());
        v.put("status", record.getStatus());
        v.put("type", record.getType());
        // Replacing on conflict keeps one row per contentid and overwrites the status and type of
        // a content opened before.
        db.insertWithOnConflict("news_deal", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void close() {
        helper.close();
    }
}
