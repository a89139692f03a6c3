package com.alterel.xcamera.ui.widget.switcher;

import android.content.res.ColorStateList;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the settings screen: the platform switch, with its thumb and track coloured
 * from two-colour arrays (index 0 unchecked, index 1 checked).
 */
public class Switcher extends Switch {

    public Switcher(Context context) {
        super(context);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbColor(int[] colors) {
        setThumbTintList(byState(colors));
    }

    public void setTrackColor(int[] colors) {
        setTrackTintList(byState(colors));
    }

    private static ColorStateList byState(int[] colors) {
        // States are matched in order. Checked takes colors[1], and the empty set matches
        // everything else, so it must stay last. An array shorter than 2 fails with an index
        // error.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{colors[1], colors[0]});
    }
}
