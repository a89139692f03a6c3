package com.alterel.xcamera.sticker.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alterel.xcamera.dao.EffectInfo;

/**
 * Keeps each sticker's state (its new flag and when it was last used) in an SQLite table, by the
 * sticker's key, so that it outlives the panel and the app.
 */
public class RecordStore {
    private static final RecordStore instance = new RecordStore();
    private static final String TABLE = "record";

    public static RecordStore getInstance() {
        return instance;
    }

    /** Writes the record's state and time, in place of what was kept for its key. */
    public void update(EffectInfo info) {
        ContentValues values = new ContentValues();
        values.put("key", info.getKey());
        values.put("state", info.getState());
        values.put("update_time", info.getUpdateTime());
        // A helper is opened and closed for each call; no database stays open between calls.
        try (Helper helper = new Helper()) {
            // Replaces on the primary key, so a second write for a key overwrites the earlier row.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Sets the record's state and time to what was kept for its key; leaves it if nothing was. */
    public void read(EffectInfo info) {
        try (Helper helper = new Helper();
             Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] {"state", "update_time"},
                     "key = ?", new String[] {info.getKey()}, null, null, null)) {
            // At most one row matches, since key is the primary key; no row leaves the record as
            // it was.
            if (cursor.moveToFirst()) {
                // A stored NULL is read back as null, not as 0.
                info.setState(cursor.isNull(0) ? null : cursor.getInt(0));
                info.setUpdateTime(cursor.isNull(1) ? null : cursor.getLong(1));
            }
        }
    }

    /** The store's database in the app's context. */
    private static class Helper extends SQLiteOpenHelper {
        Helper() {
            // Version 1 with an empty onUpgrade: raising the version would keep the old table as
            // it is.
            super(jp.co.cyberagent.android.gpuimage.AppContext.context, "sticker_records.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, state INTEGER, update_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
