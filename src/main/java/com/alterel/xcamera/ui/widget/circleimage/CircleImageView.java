/*
 * Draws an ImageView's picture clipped to a circle, with an optional ring: the constructor reads
 * width and colour from styled attributes, the setters redraw, and onDraw clips, draws, then
 * strokes.
 */
package com.alterel.xcamera.ui.widget.circleimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AttrIds;

/**
 * Round thumbnail: the image is clipped to the largest centred circle, and a ring of the border
 * width is drawn around it while the border is shown (the selected look).
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int borderWidth;
    private boolean borderShown;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.ScreenCircleImageView);
        borderWidth = a.getDimensionPixelSize(0, 0);
        borderPaint.setColor(a.getColor(1, getResources().getColor(R.color.text_green)));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void showBorder() {
        borderShown = true;
        invalidate();
    }

    public void hideBorder() {
        borderShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side: a 200×120 view gets radius 60 centred at (100, 60).
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the ring drawn later is not cut by it.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderShown && borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke straddles its circle, so radius minus half the width keeps the ring inside:
            // width 8 on radius 60 draws at 56, covering 52 to 60.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
