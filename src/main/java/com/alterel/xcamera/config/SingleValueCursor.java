package com.alterel.xcamera.config;

import android.content.SharedPreferences;

/**
 * One row, one column: the string stored in the preferences under the column's name, or null.
 */
class SingleValueCursor extends PreferenceCursor {

    SingleValueCursor(String key, SharedPreferences preferences) {
        // The key is the only column name, and the value under it is read from the preferences.
        super(new String[] {key}, preferences);
    }
}
