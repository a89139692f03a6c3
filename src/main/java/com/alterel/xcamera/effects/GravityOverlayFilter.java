package com.alterel.xcamera.effects;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;

/**
 * Lays a picture at its own pixel size over one part of the output, placed by a gravity (for
 * example a sticker in the top right corner); it can be shown or hidden.
 */
public class GravityOverlayFilter extends ShaderFilter {
    private Bitmap bitmap;
    private int gravity;
    private int outputWidth;
    private int outputHeight;

    /** An overlay whose picture is given later. */
    public GravityOverlayFilter() {
        super("shaders/overlay2_fragment.glsl");
    }

    /** flipVertical turns the picture upside down, for outputs read bottom row first. */
    public GravityOverlayFilter(Bitmap bitmap, int gravity, boolean flipVertical) {
        this();
        this.bitmap = bitmap;
        this.gravity = gravity;
        setInput(0, bitmap);
        setUniform("flipVertical", flipVertical ? 1.0f : 0.0f);
    }

    public void setVisible(boolean visible) {
        setUniform("visible", visible ? 1.0f : 0.0f);
    }

    /** Sets the picture, in place of the one before. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setInput(0, bitmap);
        // Before the first output size is known both sizes are 0, so place waits for
        // onOutputSizeChanged.
        place(outputWidth, outputHeight);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        outputWidth = width;
        outputHeight = height;
        place(width, height);
    }

    /** Places the picture in the output: its rectangle, in texture units, goes to the shader. */
    private void place(int width, int height) {
        // With no picture or no size, the rectangle from the last placement stays in the shader.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        Rect area = new Rect();
        // A picture larger than the output is clamped to it. For example, a 200x100 picture with
        // TOP|RIGHT gravity in a 720x1280 output gives (520, 0, 720, 100), so 0.722, 0, 1 and
        // 0.078.
        Gravity.apply(gravity, Math.min(bitmap.getWidth(), width), Math.min(bitmap.getHeight(), height),
                new Rect(0, 0, width, height), area);
        setUniform("overlayLeft", area.left / (float) width);
        setUniform("overlayTop", area.top / (float) height);
        setUniform("overlayRight", area.right / (float) width);
        setUniform("overlayBottom", area.bottom / (float) height);
    }
}
