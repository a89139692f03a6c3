package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Label that shows a sticker's name or tip over the picture for a moment, as FilterNameText does
 * for filters.
 */
public class MappingNameText extends FilterNameText {

    /**
     * Behaves exactly like FilterNameText; only the type differs.
     */
    public MappingNameText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
