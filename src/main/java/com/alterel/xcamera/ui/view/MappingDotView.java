/*
 * An ImageView carrying a badge that a BadgeView helper anchors at its top-right corner. showBadge
 * and hideBadge forward to that helper, and each onDraw paints the badge after the image.
 */
package com.alterel.xcamera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alterel.xcamera.AttrIds;

@SuppressLint("AppCompatCustomView")
public class MappingDotView extends ImageView implements Badgeable {
    private BadgeView badgeHelper;

    public MappingDotView(Context context) {
        this(context, null);
    }

    public MappingDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MappingDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.Styleable.AlphaBtn);
        typedArray.recycle();
        badgeHelper = new BadgeView(this, context, attrs, BadgeView.Position.RightTop);
    }

    public void showBadge() {
        badgeHelper.show();
    }

    public void hideBadge() {
        badgeHelper.hide();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the badge sits on top of the image content.
        badgeHelper.draw(canvas);
    }

    /**
     * Returns the same helper that draws the badge, so changes made through it affect what onDraw
     * paints.
     */
    public BadgeView getBadgeViewHelper() {
        return badgeHelper;
    }
}
