/*
 * Draws a small notification badge near the right edge of a host view, either as a rounded text
 * pill or as a bitmap icon. The constructors fill defaults in init, optionally override them from
 * XML attributes, and only then copy the text size into the shared Paint. Setters and show/hide
 * change state and ask the host to redraw with postInvalidate. The host must call draw(canvas)
 * from its own drawing pass. The bounds rectangle is reused on every draw and afterwards holds the
 * last badge rectangle.
 */
package com.alterel.xcamera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alterel.xcamera.AttrIds;
import com.alterel.xcamera.util.DimenUtils;

public class BadgeView {
    /**
     * Rewritten on every draw; it holds the area of the most recently drawn badge.
     */
    private RectF bounds;
    /**
     * Supplies size, context and postInvalidate; every setter and show/hide repaint through it.
     */
    private Badgeable host;
    private Paint paint;
    private Rect textBounds;
    private Bitmap icon;

    private int padding;
    private Position position;
    private int marginTop;
    private int marginRight;
    private int backgroundColor;
    private int textColor;
    private String text;
    private int textSize;
    private boolean visible;
    /**
     * Chooses between drawBitmap and drawTextBadge. show(String) resets it to false.
     */
    private boolean useBitmap = false;
    private boolean suppressed;
    private boolean autoHide;
    private boolean animated;
    private int borderWidth;
    private int borderColor;
    private int bitmapPadding;
    private RectF tempBounds;

    public BadgeView(Badgeable host, Context context, Position position) {
        this.host = host;
        init(context, position);
        applyTextSize();
    }

    public BadgeView(Badgeable host, Context context, AttributeSet attrs, Position position) {
        this.host = host;
        init(context, position);
        readAttributes(context, attrs);
        applyTextSize();
    }

    /**
     * Sets every default before readAttributes runs, so XML values override these and absent
     * attributes keep them.
     */
    private void init(Context context, Position position) {
        textBounds = new Rect();
        bounds = new RectF();

        backgroundColor = Color.RED;
        textColor = Color.WHITE;
        textSize = DimenUtils.spToPx(context, 10.0F);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        padding = DimenUtils.dpToPx(context, 4.0F);
        marginTop = DimenUtils.dpToPx(context, 4.0F);
        marginRight = DimenUtils.dpToPx(context, 4.0F);


        this.position = position;

        visible = false;
        text = null;
        icon = null;
        suppressed = false;
        autoHide = false;
        borderColor = Color.WHITE;
        bitmapPadding = DimenUtils.dpToPx(context, 4.0F);
        tempBounds = new RectF();

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Each index from getIndex is a position in the styleable array, not a raw attribute id.
        // The array must be recycled after the loop.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.Styleable.BadgeView);

        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            readAttribute(typedArray.getIndex(i), typedArray);
        }
        typedArray.recycle();
    }

    /**
     * The index values 0 to 11 follow the order of the BadgeView styleable array. Any other index
     * is ignored, and each read passes the current value as its fallback.
     */
    private void readAttribute(int index, TypedArray a) {

        if (index == 0) {
            backgroundColor = a.getColor(index, backgroundColor);
        } else if (index == 1) {
            textColor = a.getColor(index, textColor);
        } else if (index == 2) {
            textSize = a.getDimensionPixelSize(index, textSize);
        } else if (index == 3) {
            marginTop = a.getDimensionPixelSize(index, marginTop);
        } else if (index == 4) {
            marginRight = a.getDimensionPixelSize(index, marginRight);
        } else if (index == 5) {
            padding = a.getDimensionPixelSize(index, padding);
        } else if (index == 6) {
            // The stored integer is used directly as an index into Position.values(), so it must
            // be 0, 1 or 2.
            int enumIndex = a.getInt(index, position.ordinal());
            this.position = Position.values()[enumIndex];
        } else if (index == 7) {
            autoHide = a.getBoolean(index, autoHide);
        } else if (index == 8) {
            animated = a.getBoolean(index, animated);
        } else if (index == 9) {
            borderWidth = a.getDimensionPixelSize(index, borderWidth);
        } else if (index == 10) {
            borderColor = a.getColor(index, borderColor);
        } else if (index == 11) {
            bitmapPadding = a.getDimensionPixelSize(index, bitmapPadding);
        }

    }

    /**
     * Runs after readAttributes so an XML text size reaches the Paint. The paint is never resized
     * after construction.
     */
    private void applyTextSize() {
        paint.setTextSize(textSize);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        host.postInvalidate();
    }

    /**
     * The argument is in dp and is converted to pixels by DimenUtils. A negative value is ignored
     * without any redraw.
     */
    public void setMarginTop(int margin) {
        if (margin >= 0) {
            margin = DimenUtils.dpToPx(host.getContext(), margin);
            this.marginTop = margin;
            host.postInvalidate();
        }
    }

    public void setMarginRight(int margin) {
        if (margin >= 0) {
            margin = DimenUtils.dpToPx(host.getContext(), margin);
            this.marginRight = margin;
            host.postInvalidate();
        }
    }


    public void draw(Canvas canvas) {
        // Both flags are checked here rather than in the setters, so hiding just skips drawing on
        // the next pass.
        if (visible && !suppressed) {
            if (useBitmap) {
                drawBitmap(canvas);
            } else {
                drawTextBadge(canvas);
            }
        }
    }

    private void drawBitmap(Canvas canvas) {
        // The icon is always right-aligned at marginRight. Only its vertical placement depends on
        // position, and RightBottom reuses marginTop as the bottom gap.
        bounds.left = host.getWidth() - marginRight - icon.getWidth();
        bounds.top = marginTop;
        switch (position) {
            case RightTop:
                bounds.top = marginTop;
                break;
            case RightCenter:
                bounds.top = (host.getHeight() - icon.getHeight()) / 2;
                break;
            case RightBottom:
                bounds.top = host.getHeight() - icon.getHeight() - marginTop;
                break;
        }
        canvas.drawBitmap(icon, bounds.left, bounds.top, paint);
        // Right and bottom are filled after drawing so bounds ends up matching the icon's drawn
        // rectangle.
        bounds.right = bounds.left + icon.getWidth();
        bounds.bottom = bounds.top + icon.getHeight();
    }

    private void drawTextBadge(Canvas canvas) {
        String text = "";

        // A null or empty text becomes "", so the badge is drawn as an empty dot.
        if (!TextUtils.isEmpty(this.text)) {
            text = this.text;
        }

        paint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.height();
        int badgeHeight = textHeight + 2 * padding;
        int width;
        // Zero or one character gives a width equal to the height, which makes a circle. Longer
        // text adds padding on both sides. With a text height of 20 and padding of 8, the height
        // is 36: "7" gives 36 wide, and "99" with 30 px of text gives 46.
        if (text.length() != 1 && text.length() != 0) {
            width = textBounds.width() + 2 * padding;
        } else {
            width = badgeHeight;
        }
        bounds.top = marginTop;
        // This bottom is kept only for RightBottom. The other positions replace it with top plus
        // badgeHeight minus 3 dp.
        bounds.bottom = host.getHeight() - marginTop - DimenUtils.dpToPx(3.0F);

        switch (position) {
            case RightTop:
                bounds.top = marginTop;
                bounds.bottom = bounds.top + badgeHeight - DimenUtils.dpToPx(3.0F);
                break;
            case RightCenter:
                bounds.top = (host.getHeight() - badgeHeight) / 2;
                bounds.bottom = bounds.top + badgeHeight - DimenUtils.dpToPx(3.0F);
                break;
            case RightBottom:
                bounds.top = bounds.bottom - badgeHeight;
                break;
        }

        bounds.right = host.getWidth() - marginRight;
        // Left is moved 3 dp inward from right minus width, so the drawn pill is narrower than
        // width.
        bounds.left = bounds.right - width + DimenUtils.dpToPx(3.0F);
        // The border is painted as a full pill in borderColor, then an inner pill inset by
        // borderWidth on every side is filled in backgroundColor. Corner radii use integer halves
        // of the height.
        if (borderWidth > 0) {
            paint.setColor(borderColor);
            canvas.drawRoundRect(bounds, badgeHeight/2, badgeHeight/2, paint);
            paint.setColor(backgroundColor);
            RectF rectF = new RectF(bounds.left + borderWidth, bounds.top + borderWidth, bounds.right - borderWidth, bounds.bottom - borderWidth);
            canvas.drawRoundRect(rectF, (badgeHeight - 2*(borderWidth))/2, (badgeHeight - 2*(borderWidth))/2, paint);
        }else {
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(bounds, badgeHeight/2, badgeHeight/2, paint);
        }

        if (!TextUtils.isEmpty(this.text)) {
            paint.setColor(textColor);
            // The text is centred horizontally from the shifted left edge, and its baseline sits
            // padding above the pill's bottom.
            float centerX = bounds.left + width / 2;
            canvas.drawText(text, centerX, bounds.bottom - padding, paint);
        }
    }

    public void show() {
        // Passing null gives the empty dot badge.
        show((String) null);
    }

    public void show(String text) {
        // Always switches to text mode and makes the badge visible, whatever text is given.
        this.useBitmap = false;
        this.text = text;
        this.visible = true;
        host.postInvalidate();
    }


    public void hide() {
        this.visible = false;
        host.postInvalidate();
    }

    public enum Position {
        RightTop, RightCenter, RightBottom
    }
}
