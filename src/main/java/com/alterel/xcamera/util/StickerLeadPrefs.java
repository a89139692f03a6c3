/*
 * Stores the count of sticker lead hint showings in private shared preferences, one integer read
 * and written whole.
 */
package com.alterel.xcamera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often the sticker panel's lead hint was shown, kept across runs.
 */
public class StickerLeadPrefs {

    private static final String PREFS_NAME = "sticker_lead";
    private static final String KEY_SHOW_COUNT = "show_count";

    private static SharedPreferences preferences() {
        return jp.co.cyberagent.android.gpuimage.AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getShowCount() {
        // Zero until any count has been written.
        return preferences().getInt(KEY_SHOW_COUNT, 0);
    }

    public static void setShowCount(int count) {
        // apply() updates the value at once and writes to disk later.
        preferences().edit().putInt(KEY_SHOW_COUNT, count).apply();
    }
}
