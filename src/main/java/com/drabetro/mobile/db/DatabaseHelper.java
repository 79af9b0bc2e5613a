/*
 * Opens the app's SQLite file and creates all its tables on first use. ChannelDao works through
 * the one helper returned by shared. FavDBHelper, NewsDealDBHelper and OfflineDBHelper each
 * construct their own helper on the same file.
 */
package com.drabetro.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database "drabetro.db": channels, read marks (news_deal), favourites, offline
 * packages, cached articles, page infos, list caches and pushed messages.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static DatabaseHelper shared;
    private static Context sharedContext;

    public DatabaseHelper(Context context) {
        // Uses the application context, so a helper kept in the static field does not hold an
        // activity.
        super(context.getApplicationContext(), "drabetro.db", null, VERSION);
    }

    /** The instance ChannelDao's static methods share (one per application); it stays open. */
    static synchronized SQLiteDatabase shared(Context context) {
        // A new helper replaces the shared one when the application context differs from the one
        // it was built with.
        if (shared == null || sharedContext != context.getApplicationContext()) {
            sharedContext = context.getApplicationContext();
            shared = new DatabaseHelper(sharedContext);
        }
        // getWritableDatabase opens the file and runs onCreate when the database does not exist
        // yet.
        return shared.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The channel table has no key, so ChannelDao.saveChannels deletes any row with the same
        // type and catid before inserting, which keeps out duplicates.
        db.execSQL("CREATE TABLE channel (type TEXT, selected INTEGER, sort INTEGER, catid INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE news_deal (contentid INTEGER PRIMARY KEY, status INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE favorite (contentid INTEGER PRIMARY KEY, type INTEGER, title TEXT, thumb TEXT,"
                + " time TEXT, added INTEGER)");
        db.execSQL("CREATE TABLE offline (contentid INTEGER PRIMARY KEY, modelid INTEGER, basedir TEXT, content TEXT)");
        db.execSQL("CREATE TABLE article (contentid INTEGER PRIMARY KEY, json TEXT)");
        // The composite keys of page_info, list_cache and push let CONFLICT_REPLACE writes
        // overwrite the row for the same key instead of adding another.
        db.execSQL("CREATE TABLE page_info (id INTEGER, key TEXT, type TEXT, json TEXT, PRIMARY KEY (id, key, type))");
        db.execSQL("CREATE TABLE list_cache (catid INTEGER, name TEXT, data BLOB, PRIMARY KEY (catid, name))");
        db.execSQL("CREATE TABLE push (contentid INTEGER, modelid INTEGER, status INTEGER, time INTEGER, json TEXT,"
                + " PRIMARY KEY (contentid, modelid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
