/*
 * Shows a single watermark image inside an inflated RelativeLayout and keeps it placed, oriented
 * and sized for the camera screen. The drawable comes either from a name given by ViewUtil,
 * resolved as a drawable called watermark_ plus that name, or from a WatermarkItem.
 * updateOrientation records a rotation of 90 or 270 for landscape angles, which setImageResource
 * applies by rotating the decoded bitmap, while loadScaledBitmap applies scale instead.
 * animateShift moves the image up by translation when content of a given height near the bottom of
 * the screen would cover it, and back down later.
 */
package com.alterel.xcamera.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.model.WatermarkItem;
import com.alterel.xcamera.util.AppLog;
import com.alterel.xcamera.util.ViewUtil;

public class WatermarkView extends RelativeLayout {

    /**
     * 0, 90 or 270; set only by updateOrientation and kept for later setImageResource calls.
     * Angles outside both ranges leave the previous value.
     */
    private int rotation = 0;
    private String watermarkName;

    public String getWatermarkName() {
        return watermarkName;
    }

    /**
     * 0 when the name matches no drawable, which setImageResource treats as no image.
     */
    private int resId;
    /**
     * Multiplier used only by loadScaledBitmap; the default 1 keeps the original size.
     */
    private float scale = 1;

    public WatermarkView(Context context) {
        this(context, null);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_decorate_watermark, this, true);
        initViews();
    }

    /**
     * The inner image from the inflated layout; click handling, layout rules and animations all
     * target it rather than this layout.
     */
    private ImageView imageView;


    private void initViews() {
        imageView = findViewById(R.id.iv_decorate_watermark);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Forwards to the inner image, so taps on the rest of the layout do not fire the listener.
        imageView.setOnClickListener(listener);
    }


    /**
     * Gap between the image's bottom edge on screen and the display height, e.g. a display 1920
     * high and an image at y 1700 that is 100 tall leave 120.
     */
    private int getDistanceToBottom() {
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int height = windowManager.getDefaultDisplay().getHeight();
        AppLog.debug("height - location[1] = " + (height - (location[1] + imageView.getHeight())));
        return height - (location[1] + imageView.getHeight());
    }

    /**
     * Moving up does nothing when the gap is already at least shiftHeight.
     */
    public void animateShift(int shiftHeight, boolean isShiftUp) {
        if (isShiftUp) {
            int distanceToBottom = getDistanceToBottom();
            if (distanceToBottom < shiftHeight) {
                imageView.clearAnimation();
                // Example: shiftHeight 300, gap 120 and bottomMargin 40 give needShift 180 and a
                // target translation of -220, animated over 100 ms.
                int needShift = shiftHeight - getDistanceToBottom();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                int oldMargin = layoutParams.bottomMargin;
                int newMargin = oldMargin + needShift;
                // Starts from 0, not the current translation, so a repeated upward shift jumps
                // back before moving.
                ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationY", 0, -newMargin);
                animator.setDuration(100);
                animator.start();
            }
        } else {
            float translateY = imageView.getTranslationY();
            AppLog.debug("translateY = " + translateY);
            // Only an upward translation is undone, animated back to 0 over 100 ms.
            if (translateY < 0) {
                imageView.clearAnimation();
                ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "translationY", translateY, 0);
                animator.setDuration(100);
                animator.start();
            }

        }
    }

    public void updateOrientation(PictureExtras pictureExtras) {
        if (!ViewUtil.isWatermarkEnabled()) {
            setVisibility(View.GONE);
        } else {
            int orientation = pictureExtras.getOrientation();
            // Angles 240 to 300 inclusive rotate by 270 and pin the image to the left edge instead
            // of the right; the params are edited in place and set again so layout is requested.
            if (orientation >= 240 && orientation <= 300) {
                rotation = 270;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                imageView.setLayoutParams(params);
            } else if (orientation >= 60 && orientation <= 120) {
                rotation = 90;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imageView.setLayoutParams(params);
            }
            watermarkName = ViewUtil.getWatermarkName(getContext());
            // The drawable is looked up by name in the app's package; a missing name gives 0.
            resId = getResources().getIdentifier(
                    "watermark_" + watermarkName, "drawable", getContext().getPackageName());
            // Goes through setImageResource so the rotation just chosen is applied; the image is
            // made visible even when resId is 0.
            setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        }
    }

    private void setImageResource(int resId) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        // Rotation 0 uses the resource as is; the others decode it and rotate the bitmap, swapping
        // its width and height.
        if (rotation == 0) {
            imageView.setImageResource(resId);
        } else if (rotation == 90) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            Matrix matrix = new Matrix();
            // -90 turns the image a quarter turn counterclockwise.
            matrix.postRotate(-90);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            imageView.setImageBitmap(rotatedBitmap);
        } else if (rotation == 270) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            Matrix matrix = new Matrix();
            // -270 equals a quarter turn clockwise.
            matrix.postRotate(-270);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            imageView.setImageBitmap(rotatedBitmap);
        }

    }

    /**
     * With scaleChanged the scaled bitmap is shown and any rotation is skipped; otherwise the
     * current rotation is applied at natural size.
     */
    public void setWatermarkInfo(WatermarkItem watermarkItem, boolean scaleChanged) {
        watermarkName = watermarkItem.getName();
        resId = watermarkItem.getResId();
        if (scaleChanged) {
            Bitmap bitmap = loadScaledBitmap();
            imageView.setImageBitmap(bitmap);
        } else {
            setImageResource(resId);
        }
    }


    public boolean isWatermarkVisible() {
        // False when the watermark is switched off by either flag or the name is null or "0".
        if (ViewUtil.isWatermarkDisabled(getContext()) || !ViewUtil.isWatermarkEnabled() ||
                (watermarkName == null || watermarkName.equals("0"))) {
            return false;
        } else {
            return true;
        }
    }

    public RectF getMarkRectF() {
        RectF rectF = new RectF();
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        // Bounds of the inner image in screen coordinates, built from its on-screen position plus
        // its width and height.
        rectF.set(location[0], location[1], (location[0] + imageView.getWidth()), (location[1] + imageView.getHeight()));
        return rectF;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Drops the bottom rule first so it no longer positions the image against these margins.
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        imageView.setLayoutParams(params);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void updateWatermark() {
        if (ViewUtil.isWatermarkEnabled()) {
            watermarkName = ViewUtil.getWatermarkName(getContext());
            resId = getResources().getIdentifier(
                    "watermark_" + watermarkName, "drawable", getContext().getPackageName());
            // Unlike updateOrientation, this shows the scaled image with no rotation.
            Bitmap bitmap = loadScaledBitmap();
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(VISIBLE);
        } else {
            // Hides the whole layout; enabling later makes only the inner image visible, not this
            // layout.
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when resId is 0 or cannot be decoded, which clears the image. Sizes are
     * truncated: 300 by 120 at scale 0.5 gives 150 by 60, and a side truncated to 0 makes
     * createScaledBitmap throw.
     */
    private Bitmap loadScaledBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
    }

    public int getMarkResId() {
        // Reports 0 whenever the watermark is off, even if a drawable is loaded.
        if (!ViewUtil.isWatermarkDisabled(getContext()) && ViewUtil.isWatermarkEnabled())
            return resId;
        return 0;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
