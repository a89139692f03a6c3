package com.alterel.xcamera.util;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Keeps the editor's controls readable over a light picture by giving them a shadow.
 */
public class ViewVisibilityUtil {

    private static final int SHADOW_COLOR = Color.argb(0x80, 0, 0, 0);

    /**
     * Gives the views with the given ids (under root) a shadow, or takes it away: labels a text
     * shadow, other views an elevation.
     */
    public static void applyShadow(View root, int[] ids, boolean shadow) {
        // Turning the shadow off means a zero radius, which clears both the text shadow and the
        // elevation. The text shadow falls downward by half the radius.
        float radius = shadow ? DimenUtils.dpToPx(2f) : 0f;
        for (int id : ids) {
            // An id with no view under root gives null, and that id is skipped.
            View view = root.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setShadowLayer(radius, 0, radius / 2, shadow ? SHADOW_COLOR : 0);
            } else if (view != null) {
                view.setElevation(radius);
            }
        }
    }
}
