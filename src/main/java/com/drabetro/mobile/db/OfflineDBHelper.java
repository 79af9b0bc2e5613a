/*
 * Stores and looks up downloaded offline packages in the offline table, using a helper of its own
 * that close releases.
 */
package com.drabetro.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.mobile.model.OfflineArticle;

/**
 * The downloaded offline packages, one per content id.
 */
public class OfflineDBHelper {
    private final DatabaseHelper helper;
    private final SQLiteDatabase db;

    public OfflineDBHelper(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    /** The package of a content, or null when none was downloaded. */
    public OfflineArticle getArticle(int contentId) {
        Cursor c = db.rawQuery("SELECT modelid, basedir, content FROM offline WHERE contentid = ?",
                new String[]{String.valueOf(contentId)});
        try {
            // The cursor columns map in order to model id, base directory and content; the content
            // id is the one asked for.
            return c.moveToFirst() ? new OfflineArticle(contentId, c.getInt(0), c.getString(1), c.getString(2)) : null;
        } finally {
            c.close();
        }
    }

    public void insert(OfflineArticle article) {
        ContentValues v = new ContentValues();
        v.put("contentid", article.getContentId());
        v.put("modelid", article.getModelId());
        v.put("basedir", article.getBaseDir());
        v.put("content", article.getContent());
        // An existing package with the same content id is replaced, so a new download overwrites
        // the old one.
        db.insertWithOnConflict("offline", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void close() {
        helper.close();
    }
}
