package com.alterel.xcamera.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Gives other processes the "global_config" values that the main process owns: getType answers
 * the value of the key named by the URI's last segment, insert stores config_key/config_value,
 * and query answers a cursor over the projection's keys.
 */
public class GlobalConfigProvider extends ContentProvider {

    public static final String AUTHORITY = "com.alterel.ezzjxmastercamera.config";
    /**
     * Insert answers this URI with the key appended, e.g. CONTENT_URI/flash for key "flash".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    public boolean onCreate() {
        // Nothing to set up; GlobalConfig is reached on each call.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Used as a value read, not a MIME type: the URI's last path segment is the key.
        return GlobalConfig.getInstance().getValue(uri.getLastPathSegment());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = values.getAsString("config_key");
        GlobalConfig.getInstance().putAndCommit(key, values.getAsString("config_value"));
        // The answered URI names the stored key, for the caller to read back through getType.
        return Uri.withAppendedPath(CONTENT_URI, key);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return GlobalConfig.getInstance().createCursor(projection);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is not offered; it always reports zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating is not offered; it always reports zero rows.
        return 0;
    }
}
