/*
 * Draws a vertical indicator: an icon centered horizontally at the vertical pixel position
 * scrollPosition, plus one line above and one below that stop short of it. The setters store the
 * position and highlight state and redraw only when a value changes. onMeasure caches the size and
 * the center, top and bottom positions that the getters return, so those read 0 until the first
 * measure.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alterel.ezzjxmastercamera.R;

public class BrightnessIndicatorView extends View {
    private Paint linePaint;
    private float strokeWidth;
    private Drawable normalIcon;
    private Drawable glowIcon;
    /**
     * Layout values cached by onMeasure; scrollPosition is the icon's vertical center in view
     * pixels.
     */
    private int scrollPosition, viewWidth, viewHeight, centerY, topY, bottomY;
    private boolean highlighted;

    public BrightnessIndicatorView(Context context) {
        super(context);
        init();
    }

    private void init() {
        strokeWidth = dpToPx(getContext(), 1.5f);
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setShadowLayer(dpToPx(getContext(), 0.5f), 0, 0, 0x4C000000);
        // On hardware-accelerated canvases, a shadow layer on drawn lines renders only on a
        // software layer, so the view switches to one.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, linePaint);

        normalIcon = getResources().getDrawable(R.drawable.icon_bright);
        glowIcon = getResources().getDrawable(R.drawable.icon_bright_glow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable icon;
        if (highlighted) {
            icon = glowIcon;
            linePaint.setColor(0xFFFFED23);
        } else {
            icon = normalIcon;
            linePaint.setColor(Color.WHITE);
        }

        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        // vOffset is half the icon height, so the icon is centered on scrollPosition; for example,
        // height 48 gives 24, and at scrollPosition 200 the icon spans 176 to 224.
        int vOffset = (int) (height / 2f);
        float hCenter = viewWidth / 2f;

        canvas.save();
        canvas.translate(hCenter - (int)(width / 2f), scrollPosition - vOffset);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        canvas.restore();

        // The lines leave a gap of two stroke widths on each side of the icon: with strokeWidth 3
        // and the example above, the top line ends at 170 and the bottom line starts at 230.
        canvas.drawLine(hCenter, 0, hCenter, scrollPosition - vOffset - strokeWidth * 2, linePaint);
        canvas.drawLine(hCenter, scrollPosition + vOffset + strokeWidth * 2, hCenter, viewHeight, linePaint);
    }

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 1.5dp at density 2 gives 3.5, which truncates to 3.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        centerY = (int) (viewHeight / 2f);

        // topY and bottomY are the positions at which a centered normal icon just touches the top
        // or bottom edge of the view.
        topY = (int) (normalIcon.getIntrinsicHeight() / 2f);
        bottomY = viewHeight - topY;
    }

    public void setHighlightAndPosition(boolean highlighted, int scrollPosition) {
        // Invalidates only when something changed, so a call with both values unchanged causes no
        // redraw.
        if (this.scrollPosition != scrollPosition || this.highlighted != highlighted) {
            this.scrollPosition = scrollPosition;
            this.highlighted = highlighted;
            invalidate();
        }
    }

    public void setScrollPosition(int position) {
        if (scrollPosition != position) {
            scrollPosition = position;
            invalidate();
        }
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterY() {
        return centerY;
    }
}
