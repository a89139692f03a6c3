/*
 * Draws a focus frame: a thin white rectangle with thicker white L-shaped marks at its four
 * corners. setBounds grows the requested rectangle by half the inset on every side, and draw
 * shrinks the bounds back by that same half-inset. The rectangle therefore lands exactly on the
 * area the caller asked for, while the corner strokes have room outside it. The inset is converted
 * from dp through DimenUtils on every use.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.alterel.xcamera.util.DimenUtils;

public class FocusFrameDrawable extends Drawable {

    private Context context;
    private int inset = 50;
    private Paint borderPaint = new Paint();
    private Paint cornerPaint = new Paint();

    /**
     * setColor after setARGB replaces the whole colour, alpha included, so both paints draw opaque
     * white. Only the stroke widths differ: 1 px for the frame and 7 px for the corners.
     */
    public FocusFrameDrawable(Context context){
        borderPaint.setARGB(200,50,50,50);
        borderPaint.setStrokeWidth(1f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);

        cornerPaint.setARGB(200,50,50,50);
        cornerPaint.setStrokeWidth(7f);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.WHITE);

        this.context = context;
    }


    @Override
    public void draw(Canvas canvas) {

        int left = getBounds().left;
        int top = getBounds().top;
        int right = getBounds().right;
        int bottom = getBounds().bottom;

        canvas.drawRect(new Rect(left+ DimenUtils.dpToPx(context, inset)/2,top+ DimenUtils.dpToPx(context, inset)/2,right- DimenUtils.dpToPx(context, inset)/2,bottom- DimenUtils.dpToPx(context, inset)/2),borderPaint);

        // Top-left corner. The horizontal stroke starts 3.5 px left of the frame corner, half the
        // 7 px stroke, so it covers the vertical stroke's outer edge; it ends 8 px short of a full
        // inset from the bounds edge. The vertical stroke runs 30 px down. If the inset converts
        // to 100 px, the corner sits at left+50 and the horizontal mark runs from left+46.5 to
        // left+92.
        canvas.drawLine(left + DimenUtils.dpToPx(context, inset)/2 - 3.5f, top + DimenUtils.dpToPx(context, inset)/2, left +  DimenUtils.dpToPx(context, inset) - 8 , top +  DimenUtils.dpToPx(context, inset)/2, cornerPaint);
        canvas.drawLine(left + DimenUtils.dpToPx(context, inset)/2, top + DimenUtils.dpToPx(context, inset)/2, left + DimenUtils.dpToPx(context, inset)/2, top + DimenUtils.dpToPx(context, inset)/2 + 30, cornerPaint);

        // The top-right corner mirrors the top-left. Here the horizontal mark stops at the frame
        // corner, and the vertical mark starts 3.5 px above it instead.
        canvas.drawLine(right - DimenUtils.dpToPx(context, inset) + 8, top + DimenUtils.dpToPx(context, inset)/2, right - DimenUtils.dpToPx(context, inset)/2, top + DimenUtils.dpToPx(context, inset)/2, cornerPaint);
        canvas.drawLine(right - DimenUtils.dpToPx(context, inset)/2, top + DimenUtils.dpToPx(context, inset)/2 - 3.5f, right - DimenUtils.dpToPx(context, inset)/2, top + DimenUtils.dpToPx(context, inset)/2 + 30, cornerPaint);

        // The bottom corners mirror the top ones, with their vertical marks running 30 px upward
        // from the frame's bottom edge.
        canvas.drawLine(left + DimenUtils.dpToPx(context, inset)/2 - 3.5f, bottom - DimenUtils.dpToPx(context, inset)/2, left +  DimenUtils.dpToPx(context, inset) - 8 , bottom -  DimenUtils.dpToPx(context, inset)/2, cornerPaint);
        canvas.drawLine(left + DimenUtils.dpToPx(context, inset)/2, bottom - DimenUtils.dpToPx(context, inset)/2, left + DimenUtils.dpToPx(context, inset)/2, bottom - DimenUtils.dpToPx(context, inset)/2 - 30, cornerPaint);

        canvas.drawLine(right - DimenUtils.dpToPx(context, inset) + 8, bottom - DimenUtils.dpToPx(context, inset)/2, right - DimenUtils.dpToPx(context, inset)/2, bottom - DimenUtils.dpToPx(context, inset)/2, cornerPaint);
        canvas.drawLine(right - DimenUtils.dpToPx(context, inset)/2, bottom - DimenUtils.dpToPx(context, inset)/2 - 30, right - DimenUtils.dpToPx(context, inset)/2, bottom - DimenUtils.dpToPx(context, inset)/2 + 3.5f, cornerPaint);

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(Rect bounds) {
        // Only this Rect overload adds the margin, so bounds must be set through it for draw to
        // place the frame on the requested area.
        super.setBounds(new Rect(bounds.left- DimenUtils.dpToPx(context, inset)/2,bounds.top- DimenUtils.dpToPx(context, inset)/2,bounds.right + DimenUtils.dpToPx(context, inset)/2,bounds.bottom + DimenUtils.dpToPx(context, inset)/2));
    }

}
