/*
 * Draws a horizontal progress bar: a pill-shaped track in backgroundColor and a fill in fillColor
 * covering percent of the width inside the padding. Initial values come from four styled
 * attributes, and each setter redraws only on a real change. setSmoothPercent hands the target to
 * a lazily created SmoothHandler that holds this view weakly as a PercentTarget, while setPercent
 * clamps to 0..1 and keeps that handler in sync. Flat mode gives the fill a straight leading edge;
 * otherwise the fill's end is rounded.
 */
package com.alterel.xcamera.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.xcamera.AttrIds;

import java.lang.ref.WeakReference;

public class MagicProgressBar extends View implements PercentTarget {
    // 填充颜色
    private int fillColor;
    // 背景颜色
    private int backgroundColor;

    private Paint fillPaint;
    private Paint backgroundPaint;

    // 当前的进度
    private float percent;

    // 是否直角
    private boolean flat;

    /**
     * Reused for every shape in onDraw, so its edges are reset before each shape is drawn.
     */
    private final RectF rectF = new RectF();

    /**
     * Null until setSmoothPercent is first called.
     */
    private SmoothHandler smoothHandler;

    public MagicProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MagicProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MagicProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Without attrs every attribute takes its default, and both paints are still set up.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (context == null)
            return;
        TypedArray a = null;
        try {
            // Read by index: 0 percent, 1 fill color, 2 background color, 3 flat; a missing entry
            // falls back to 0 or false, and a 0 color turns that layer off in onDraw.
            a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.MagicProgressBar);
            this.percent = a.getFloat(0, 0);
            this.fillColor = a.getColor(1, 0);
            this.backgroundColor = a.getColor(2, 0);
            this.flat = a.getBoolean(3, false);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
    }

    public void setFillColor(int color) {
        if (this.fillColor == color) {
            return;
        }
        this.fillColor = color;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        if (this.backgroundColor == color) {
            return;
        }
        this.backgroundColor = color;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public float getPercent() {
        return this.percent;
    }

    @Override
    public void setPercent(float percent) {
        // 0 - 1
        percent = Math.max(0, Math.min(1f, percent));
        // The handler gets the clamped value even when it equals the current one, before the early
        // return below.
        if (this.smoothHandler != null) {
            smoothHandler.syncPercent(percent);
        }
        if (this.percent == percent) {
            return;
        }
        this.percent = percent;
        invalidate();
    }

    /**
     * 设置平滑动画
     */
    public void setSmoothPercent(final float percent) {
        // The value goes to the handler unclamped; the handler is created on first use.
        getSmoothHandler().smoothTo(percent);
    }

    private SmoothHandler getSmoothHandler() {
        if (this.smoothHandler == null) {
            this.smoothHandler = new SmoothHandler(new WeakReference<PercentTarget>(this));
        }
        return this.smoothHandler;
    }

    public void setFlat(boolean flat) {
        if (this.flat == flat)
            return;
        this.flat = flat;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // All drawing below is relative to the content box; the matching restore is in the finally
        // block.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // rectF starts at 0,0 inside the padding; width and height subtract it.
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        float width = contentWidth * percent;
        float radius;

        // Half the content height, so round rects become full pills: a 20 px tall bar gets radius
        // 10.
        radius = contentHeight / 2.0f;

        rectF.left = 0;
        rectF.top = 0;
        rectF.right = contentWidth;
        rectF.bottom = contentHeight;

        // A zero color means no track; the fill is still drawn.
        if (backgroundColor != 0) {
            canvas.drawRoundRect(rectF, radius, radius, backgroundPaint);
        }

        try {
            if (fillColor == 0) {
                return;
            }
            // Written as a negation so a NaN width also returns here.
            if (!(width > 0))
                return;
            // A full bar is a single pill with no clipping.
            if (width == contentWidth) {
                rectF.right = width;
                canvas.drawRoundRect(rectF, radius, radius, fillPaint);
                return;
            }

            if (!flat) {
                // Fill shorter than a whole cap: a circle of diameter twice the radius is drawn
                // and clipped at width, e.g. radius 10 and width 15 show a circle cut at 15 px.
                if (width <= radius * 2) {
                    rectF.right = width;
                    canvas.clipRect(rectF);
                    rectF.right = radius * 2;
                    canvas.drawRoundRect(rectF, radius, radius, fillPaint);
                } else {
                    // Wider fills get a round rect ending at width, so their leading edge is
                    // rounded.
                    rectF.right = width;
                    canvas.drawRoundRect(rectF, radius, radius, fillPaint);
                    return;
                }
            } else {
                // Left cap: a pill twice the radius wide, clipped to at most one radius, leaves
                // the left half-circle, or less of it when the fill is shorter.
                canvas.save();
                rectF.right = width > radius ? radius : width;
                // 处理左边
                canvas.clipRect(rectF);
                rectF.right = radius * 2;
                canvas.drawRoundRect(rectF, radius, radius, fillPaint);

                canvas.restore();

                if (width <= radius)
                    return;

                // Example with contentWidth 200 and radius 10: rightCapStart is 190, so width 194
                // draws the cap 0..10, a rect 10..190 and the right cap over 180..200 clipped at
                // 194.
                float rightCapStart = contentWidth - radius;

                float rightPosition = width > rightCapStart ? rightCapStart : width;

                rectF.left = radius;
                rectF.right = rightPosition;
                // Straight middle section; its right edge is the fill's edge until the fill
                // reaches the right cap.
                canvas.drawRect(rectF, fillPaint);

                if (width <= rightCapStart)
                    return;

                // The right half of a semicircle spanning from rightCapStart minus radius to
                // contentWidth, clipped at the fill width.
                rectF.left = rightCapStart - radius;
                rectF.right = width;
                canvas.clipRect(rectF);

                rectF.right = contentWidth;
                canvas.drawArc(rectF, -90, 180, true, fillPaint);
            }
        } finally {
            // Balances the save at the top on every return path, undoing the translate and the
            // clips left by the non-flat branch and the right cap.
            canvas.restore();
        }
    }
}
