/*
 * Presents SharedPreferences as a cursor whose columns are preference keys. The count equals the
 * number of names passed in, and getString reads the key for a column index without looking at the
 * row position, so every row yields the same strings. The numeric getters return 0 and isNull
 * returns false.
 */
package com.alterel.xcamera.config;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

class PreferenceCursor extends AbstractCursor {

    private final String[] columnNames;
    private final SharedPreferences preferences;

    PreferenceCursor(String[] columnNames, SharedPreferences preferences) {
        // Copies the caller's array, so changing it later does not alter this cursor's keys.
        this.columnNames = new String[columnNames.length];
        System.arraycopy(columnNames, 0, this.columnNames, 0, columnNames.length);
        this.preferences = preferences;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public int getCount() {
        // For three names this reports three rows.
        return columnNames != null ? columnNames.length : 0 ;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames != null ? columnNames : null ;
    }

    @Override
    public String getString(int column) {
        if(column >= columnNames.length){
            Exception dubaConfigOutOfIndex = new Exception("DubaConfigCusor Column Out Of Index");
        }

        // An index at or past the column count fails at this array read; a key missing from the
        // preferences gives null.
        String key = columnNames[column];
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
        return false;
    }
}
