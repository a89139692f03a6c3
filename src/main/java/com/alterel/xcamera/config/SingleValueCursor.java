package com.alterel.xcamera.config;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

/**
 * One row, one column: the string stored in the preferences under the column's name, or null.
 */
class SingleValueCursor extends AbstractCursor {

    private final String key;
    private final SharedPreferences preferences;

    SingleValueCursor(String key, SharedPreferences preferences) {
        this.key = key;
        this.preferences = preferences;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {key};
    }

    @Override
    public String getString(int column) {
        return preferences.getString(key, null);
    }

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    @Override
    public long getLong(int column) {
        return 0;
    }

    @Override
    public float getFloat(int column) {
        return 0;
    }

    @Override
    public double getDouble(int column) {
        return 0;
    }

    @Override
    public boolean isNull(int column) {
        return getString(column) == null;
    }
}
