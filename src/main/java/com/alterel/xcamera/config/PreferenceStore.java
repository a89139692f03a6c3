/*
 * Wraps one named SharedPreferences with one editor created in the constructor. If the context is
 * null or opening fails, both stay null: reads return their defaults, putString does nothing and
 * commit returns false. Puts are staged in the shared editor until commit writes them.
 */
package com.alterel.xcamera.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public PreferenceStore(Context context, String name, int mode) {
        if (context != null) {
            try {
                preferences = context.getSharedPreferences(name, mode);
                editor = preferences.edit();
            } catch (Exception ex) {
                // DO NOTHING!!!
            }
        }
    }

    /**
     * When preferences is null this returns defValue; otherwise SharedPreferences decides,
     * including when the key holds another type.
     */
    public int getInt(final String key, final int defValue) {
        return preferences != null ? preferences.getInt(key, defValue) : defValue;
    }

    public long getLong(final String key, final long defValue) {
        return preferences != null ? preferences.getLong(key, defValue) : defValue;
    }

    public String getString(final String key, final String defValue) {
        return preferences != null ? preferences.getString(key, defValue) : defValue;
    }

    public void putString(final String key, final String value) {
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    /**
     * Writes all staged puts synchronously and returns whether the write succeeded, or false when
     * there is no editor.
     */
    public boolean commit() {
        return editor != null ? editor.commit() : false;
    }
}
