package com.alterel.xcamera.mapping.filter;

import android.graphics.Bitmap;

import java.util.List;

/** Reads what a MappingFilter holds, for tests in other packages. */
public class MappingFilterProbe {

    /**
     * Sits in MappingFilter's package, so tests elsewhere can read its package-private fields.
     */
    public static List<Bitmap> frames(MappingFilter filter) {
        return filter.frames;
    }

    public static String text(MappingFilter filter) {
        return filter.text;
    }
}
