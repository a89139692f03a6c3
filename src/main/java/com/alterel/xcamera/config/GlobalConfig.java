/*
 * Holds the lazily created singleton over the private SharedPreferences file "global_config",
 * opened with AppContext.context. AppConfig uses putAndCommit and getValue in the main process,
 * and each public method is synchronized on the instance.
 */
package com.alterel.xcamera.config;

import android.content.Context;
import android.database.AbstractCursor;

class GlobalConfig extends PreferenceStore {

    private static GlobalConfig instance;

    public synchronized static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    private GlobalConfig() {

        super(jp.co.cyberagent.android.gpuimage.AppContext.context, "global_config", Context.MODE_PRIVATE);
    }

    /**
     * A single column gets a SingleValueCursor; any other count gets a PreferenceCursor.
     */
    synchronized AbstractCursor createCursor(String[] columnNames) {
        if (columnNames.length == 1) {
            return new SingleValueCursor(columnNames[0], getPreferences());
        }
        return new PreferenceCursor(columnNames, getPreferences());
    }

    public synchronized void putAndCommit(String key, String value) {
        putString(key, value);
        commit();
    }

    /**
     * Tries string, then long, then int, and a ClassCastException moves it on to the next type. A
     * long 42 fails as a string, then returns "42". A value equal to the sentinel, such as
     * Long.MIN_VALUE, reads as absent, and booleans give null.
     */
    public synchronized String getValue(String key) {
        String value;
        try {
            value = getString(key, null);
            if (value != null) {
                return value;
            }
        } catch (ClassCastException ex) {
        }
        try {
            final long storedLong = getLong(key, Long.MIN_VALUE);
            if (storedLong != Long.MIN_VALUE) {
                return "" + storedLong;
            }
        } catch (ClassCastException ex) {
        }
        try {
            final int storedInt = getInt(key, Integer.MIN_VALUE);
            if (storedInt != Integer.MIN_VALUE) {
                return "" + storedInt;
            }
        } catch (ClassCastException ex) {
        }
        return null;
    }
}
