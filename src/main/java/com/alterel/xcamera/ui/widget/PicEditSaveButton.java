/*
 * Draws a filled circular button whose icon depends on buttonStatus: 0 shows the next icon and 1
 * the save icon. A release inside the view while the status is 0 starts a radius animation and a
 * short rotation, unless one is already running, and switches the status to 1 after 300 ms; a
 * release inside the view calls the listener in any status. Radius, animation length and fill
 * colour come from styled attributes read by index, and onSizeChanged moves the drawing origin to
 * the view's centre. Both icon bitmaps are decoded in the constructor, recycled on detach and
 * decoded again on attach.
 */
package com.alterel.xcamera.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AttrIds;
import com.alterel.xcamera.util.DimenUtils;

public class PicEditSaveButton extends View {
    private Paint paint;
    private float radius;
    private float maxRadius;
    private float centerX;
    private float centerY;

    /**
     * Starts at 1, so a new button shows the save icon and a tap skips the animation until
     * setButtonStatus(0) is called.
     */
    private int buttonStatus = 1;
    private Bitmap saveBitmap;
    private Bitmap nextBitmap;

    private ValueAnimator animator;
    /**
     * Radius actually drawn, in pixels; starts at maxRadius and is driven by the expand animation.
     */
    private int currentRadius;
    private int duration;
    private int color;
    /**
     * Selects drawSaveButton (0) or drawNextButton (1) in onDraw; only the expand animation
     * changes it, and it starts at 0.
     */
    private int drawMode;
    private View.OnClickListener clickListener;

    public PicEditSaveButton(Context context) {
        this(context, null);
    }

    public PicEditSaveButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicEditSaveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, AttrIds.Styleable.PicEditSaveButton,
                defStyleAttr, 0);

        // Attribute indexes 0, 1 and 2 hold the maximum radius, the animation duration in ms and
        // the fill colour, defaulting to 10dp, 2000 and a fixed opaque colour.
        maxRadius = a.getDimension(0,
                DimenUtils.dpToPx(10));
        radius = maxRadius;
        duration = a.getInt(1, 2000);
        color = a.getColor(2, 0xff657487);
        a.recycle();
        // Until onSizeChanged runs, the circle is centred at (maxRadius, maxRadius), which fits a
        // view exactly 2 * maxRadius across.
        centerX = maxRadius;
        centerY = maxRadius;
        paint = new Paint();
        currentRadius = (int) maxRadius;

        saveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editpage_save);
        nextBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editpage_next);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translating to the centre lets both draw helpers work in coordinates around (0, 0).
        canvas.translate(centerX, centerY);
        switch (drawMode) {
            case 0:
                drawSaveButton(canvas, currentRadius, color);
                break;
            case 1:
                drawNextButton(canvas, currentRadius, color);
            default:
                break;
        }
    }

    private void drawSaveButton(Canvas canvas, int radius, int color) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The circle and the icon rectangle both follow the animated radius.
        canvas.drawCircle(0, 0, radius, this.paint);
        // The icon fills a square inset 16dp from the circle's bounding box; with a 40dp radius it
        // spans -24dp to 24dp, so it scales with the animation. Any status other than 0 or 1 draws
        // the circle alone.
        if (buttonStatus == 0) {
            canvas.drawBitmap(nextBitmap, new Rect(0, 0, nextBitmap.getWidth(),
                    nextBitmap.getHeight()), new Rect(-radius + DimenUtils.dpToPx(16), -radius + DimenUtils.dpToPx(16), radius - DimenUtils.dpToPx(16),
                    radius - DimenUtils.dpToPx(16)), null);

        } else if (buttonStatus == 1) {
            canvas.drawBitmap(saveBitmap, new Rect(0, 0, saveBitmap.getWidth(),
                    saveBitmap.getHeight()), new Rect(-radius + DimenUtils.dpToPx(16), -radius + DimenUtils.dpToPx(16), radius - DimenUtils.dpToPx(16),
                    radius - DimenUtils.dpToPx(16)), null);
        }
    }

    private void drawNextButton(Canvas canvas, int radius, int color) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(0, 0, radius, this.paint);
        if (buttonStatus == 0) {
            canvas.drawBitmap(nextBitmap, new Rect(0, 0, nextBitmap.getWidth(),
                    nextBitmap.getHeight()), new Rect(-radius + DimenUtils.dpToPx(16), -radius + DimenUtils.dpToPx(16), radius - DimenUtils.dpToPx(16),
                    radius - DimenUtils.dpToPx(16)), null);

        } else if (buttonStatus == 1) {
            canvas.drawBitmap(saveBitmap, new Rect(0, 0, saveBitmap.getWidth(),
                    saveBitmap.getHeight()), new Rect(-radius + DimenUtils.dpToPx(16), -radius + DimenUtils.dpToPx(16), radius - DimenUtils.dpToPx(16),
                    radius - DimenUtils.dpToPx(16)), null);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * The early return keeps a second tap from restarting a running animation; after resetRadius
     * the radius stays 0 until a frame with progress above 0 sets it.
     */
    private void startExpandAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        resetRadius();

        // Animates an abstract progress value from 0 to 1000 that the listener maps to a radius,
        // so duration sets only the speed.
        animator = ValueAnimator.ofInt(0, 1000);
        animator.setDuration(this.duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // This delay is 300 ms of wall time, not progress 300; at the default 2000 ms duration
        // progress reaches 300 at 600 ms, so the save icon appears while the circle is still
        // shrinking.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonStatus = 1;
                invalidate();
            }
        }, 300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int currentValue = (int) animation.getAnimatedValue();

                if (currentValue == 0) {

                } else if (currentValue <= 300) {
                    // Progress 1 to 300 shrinks the circle from maxRadius to 70% of it; with
                    // maxRadius 100 px, progress 300 gives a radius of 70.
                    PicEditSaveButton.this.currentRadius = (int) (PicEditSaveButton.this.maxRadius
                            - PicEditSaveButton.this.maxRadius * currentValue / 1000f);
                    PicEditSaveButton.this.drawMode = 0;
                    invalidate();
                } else if (currentValue <= 1000) {
                    // Progress 301 to 1000 regrows it from 30% to full size, so in that example
                    // the radius drops from 70 to 30 at the switch and then climbs to 100.
                    PicEditSaveButton.this.currentRadius = (int) (PicEditSaveButton.this.maxRadius
                            * currentValue / 1000f);
                    // Frames are drawn only while the radius fits within half the measured width;
                    // drawMode is 1 during regrowth and returns to 0 on the final value 1000.
                    if (PicEditSaveButton.this.currentRadius <= PicEditSaveButton.this.getMeasuredWidth() / 2) {
                        PicEditSaveButton.this.drawMode = 1;
                        if (currentValue == 1000) {
                            PicEditSaveButton.this.drawMode = 0;
                        }
                        invalidate();
                    }
                }
            }
        });
    }

    /**
     * Sets which icon is drawn, 0 for next and 1 for save; it neither starts nor stops the
     * animation.
     */
    public void setButtonStatus(int status) {
        buttonStatus = status;
        invalidate();
    }

    public int getButtonStatus() {
        return buttonStatus;
    }

    private void resetRadius() {
        currentRadius = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Compares view-local x and y with parent-relative edges, and x and y with 0, so
                // this tells whether the lift was inside the view.
                if (x >= 0 && y >= 0 && x + getLeft() < getRight() && getTop() + y < getBottom()) {
                    if (buttonStatus == 0) {
                        startExpandAnimation();
                        startRotateAnimation();
                    }
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startRotateAnimation() {
        // Rotates 0 to 90 degrees about the centre over 300 ms; without fillAfter the view returns
        // to its unrotated pose when the rotation ends.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 90, getWidth() / 2, getHeight() / 2);
        rotateAnimation.setDuration(300);
        startAnimation(rotateAnimation);
    }

    /**
     * Replaces View's setOnClickListener; the listener lives in a private field and is called only
     * from onTouchEvent on a release inside the view.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running expand animation so it does not keep updating the view after it leaves
        // the window.
        if (animator != null) {
            animator.end();
            animator.removeAllListeners();
        }
        // Bitmaps are recycled on detach and reloaded when the view is attached again.
        nextBitmap.recycle();
        saveBitmap.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both bitmaps are recycled together on detach, so checking saveBitmap alone decides
        // whether to decode both.
        if (saveBitmap.isRecycled()) {
            saveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editpage_save);
            nextBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.editpage_next);
        }
    }
}
