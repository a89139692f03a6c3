package com.alterel.xcamera.sticker.util;

import android.text.TextUtils;

import com.alterel.xcamera.dao.EffectInfo;

/**
 * Tells a record that names no sticker (the panel's "none") from a real one.
 */
public class RecordChecker {

    public static boolean isInvalid(EffectInfo info) {
        // Null and the empty string both count as no sticker.
        return TextUtils.isEmpty(info.getKey());
    }
}
