/*
 * Draws its image as a centre-cropped rectangle inside an optional square-cornered border,
 * replacing the parent's drawing with a rectangle filled by a BitmapShader. Each image setter
 * converts its input to a Bitmap and calls updateShader, which rebuilds the shader, the border
 * paint, an outer rectangle matching the view and an inner rectangle inset by the border width;
 * updateMatrix then scales and centres the image into the inner rectangle. Updates arriving before
 * this class's constructor finishes are deferred through the ready and pendingUpdate flags. The
 * border is drawn only after showBorder and while its width is non-zero, and only CENTER_CROP
 * scaling is accepted.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alterel.xcamera.AttrIds;
import com.alterel.xcamera.ui.widget.circleimage.CircleImageView2;

public class SquareBorderImageView extends CircleImageView2 {

    private static final ImageView.ScaleType defaultScaleType = ImageView.ScaleType.CENTER_CROP;

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private final RectF innerRect = new RectF();

    private final RectF outerRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();

    private final Paint imagePaint = new Paint();

    private final Paint borderPaint = new Paint();

    private int borderColor;

    private int borderWidth;

    private boolean borderVisible;

    private Bitmap image;

    private BitmapShader shader;

    private int imageWidth;

    private int imageHeight;

    /**
     * False while the superclass constructor runs, before this class's field initializers have
     * created the rectangles, matrix and paints, so updateShader must not touch them then.
     */
    private boolean ready;

    /**
     * Set when updateShader is called before ready; the constructor then runs the deferred update
     * once.
     */
    private boolean pendingUpdate;

    public SquareBorderImageView(Context context) {
        this(context, null, 0);
        borderColor = Color.BLACK;
        borderWidth = 0;
        borderVisible = false;
    }

    public SquareBorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderColor = Color.BLACK;
        borderWidth = 0;
        borderVisible = false;
        // Calls the superclass directly because this class's setScaleType only validates and never
        // stores the type.
        super.setScaleType(defaultScaleType);
        // Attribute index 0 is the border width in pixels and index 1 the border colour,
        // defaulting to 0 and black.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                AttrIds.Styleable.ScreenCircleImageView, defStyle, 0);
        borderWidth = attributes.getDimensionPixelSize(0, 0);
        borderColor = attributes.getColor(1,
                Color.BLACK);
        attributes.recycle();
        // From here on updateShader may use the initialised fields, and an image set during the
        // superclass constructor gets its shader now.
        ready = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    public SquareBorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Any other scale type throws IllegalArgumentException; passing CENTER_CROP is accepted
        // but changes nothing.
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format(
                    "ScaleType %s not supported.",
                    scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent's onDraw is never called, so with no drawable or a failed conversion the view
        // stays blank.
        if (getDrawable() == null || image == null) {
            return;
        }
        canvas.drawRect(innerRect, imagePaint);
        if (borderWidth != 0 && borderVisible) {
            canvas.drawRect(outerRect, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The rectangles depend on the view size and must be rebuilt whenever it changes; before
        // the first layout getWidth and getHeight are 0.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        // Only the paint colour changes, so the shader and rectangles need no rebuild.
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        // A width change moves innerRect and changes the stroke width, so the whole shader setup
        // is rebuilt.
        this.borderWidth = borderWidth;
        updateShader();
    }

    public void showBorder() {
        borderVisible = true;
        invalidate();
    }

    public void hideBorder() {
        borderVisible = false;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable is read after the superclass has resolved the resource, so the conversion
        // sees the loaded drawable.
        image = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * Returns a BitmapDrawable's own bitmap as is; other drawables are rendered into a new
     * ARGB_8888 bitmap, and null input or running out of memory yields null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap rendered;
                    if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                            || drawable.getIntrinsicHeight() <= 0) {
                        // A ColorDrawable has no intrinsic size, so it is drawn into one pixel and
                        // the shader clamps that pixel over the whole area; so is any other
                        // drawable without an intrinsic size.
                        rendered = Bitmap.createBitmap(1, 1, bitmapConfig);
                    } else {
                        rendered = Bitmap.createBitmap(drawable
                                .getIntrinsicWidth(), drawable
                                .getIntrinsicHeight(), bitmapConfig);
                    }
                    Canvas canvas = new Canvas(rendered);
                    drawable.setBounds(0, 0, canvas.getWidth(),
                            canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = rendered;
                }
                catch (OutOfMemoryError ignored) {
                }
            }
        }
        return bitmap;
    }

    private void updateShader() {
        // Before the constructor sets ready the update is only flagged; with a null image nothing
        // changes and the previous shader and rectangles remain.
        if (!ready) {
            pendingUpdate = true;
        } else if (image != null) {
            shader = new BitmapShader(image, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            imagePaint.setAntiAlias(true);
            imagePaint.setShader(shader);

            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            // With borderWidth 4 on a 100x100 view, the 8 px stroke is centred on the view's
            // edges, so 4 px fall outside and are clipped, leaving a 4 px band that meets
            // innerRect at 4..96.
            borderPaint.setStrokeWidth(2 * borderWidth);

            imageHeight = image.getHeight();
            imageWidth = image.getWidth();

            outerRect.set(0.0F, 0.0F, getWidth(), getHeight());

            innerRect.set(borderWidth, borderWidth, outerRect.width()
                    - borderWidth, outerRect.height() - borderWidth);

            updateMatrix();
            invalidate();
        }

    }

    /**
     * Uses the larger of the two axis scale factors so the image covers innerRect, then centres
     * the overflow along the other axis.
     */
    private void updateMatrix() {
        float dx = 0.0F;
        float dy = 0.0F;
        float scale = 0.0F;
        shaderMatrix.set(null);

        // Cross-multiplying compares aspect ratios without dividing; it is true when the image is
        // relatively wider, so height fits and width overflows. A 200x100 image in a 92x92 rect
        // gives 18400 > 9200, scale 0.92, scaled width 184 and dx -46.
        if (imageWidth * innerRect.height() > innerRect.width() * imageHeight) {
            scale = innerRect.height() / imageHeight;
            dx = 0.5F * (innerRect.width() - scale * imageWidth);
        } else {
            scale = innerRect.width() / imageWidth;
            dy = 0.5F * (innerRect.height() - scale * imageHeight);
        }
        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and casting rounds positive offsets to nearest but truncates negative ones
        // toward zero, so dx -46 becomes -45; adding borderWidth shifts the image into innerRect.
        shaderMatrix.postTranslate((int) (0.5F + dx) + borderWidth,
                (int) (0.5F + dy) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

}
