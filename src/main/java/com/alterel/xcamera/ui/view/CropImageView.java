/*
 * Image cropper with a fixed square frame. layoutCropRect fits the drawable to a frame whose left
 * and right edges are inset 60 dp from the sides and whose top is 120 dp down. onDraw paints the
 * image, darkens everything outside the frame, and draws the frame overlay on top. Single-finger
 * drags pan the image, and imageBounds carries the pan between draws and into getCropImage.
 * getCropImage renders the image into an off-screen bitmap, upscaled when the frame is under 640
 * px, and cuts out the frame's area. The flag passed to setImage decides whether the next draw
 * redoes the fitting or keeps the current placement.
 */
package com.alterel.xcamera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.xcamera.util.DimenUtils;
import com.alterel.xcamera.ui.widget.FocusFrameDrawable;

public class CropImageView extends View {

    protected Drawable image;
    protected FocusFrameDrawable overlay;

    protected Context context;

    /**
     * This becomes true once layoutCropRect has fitted the current image, and setImage clears it
     * when a relayout is requested.
     */
    private boolean cropReady = false;

    private Rect cropRect = new Rect();
    private RectF cropRectF = new RectF();

    protected float rotation = 0;

    /**
     * This is the current on-screen image rectangle in view pixels. Drags move it, each draw
     * applies it to the drawable, and getCropImage reads it.
     */
    protected RectF imageBounds = new RectF();

    protected Rect clipRect = new Rect();

    protected boolean needsLayout = true;

    private boolean disabled = false;

    private float imageWidth;               //image宽度
    private float imageHeight;              //image高度
    private float imageLeft;
    private float imageRight;
    private float imageTop;
    private float imageBottom;
    private float cropWidth;
    private float cropHeight;
    private int fitMode;
    private float aspectRatio;

    private boolean locked = false;
    private PointF secondPointer = new PointF();
    private PointF pinchPoint;
    private PointF lastTouch = new PointF();
    private PointF firstPointer = new PointF();
    private float pinchStartDistance = 0.0f;
    private float scale = 1;
    private boolean parentMeasured = false;

    public CropImageView(Context context) {
        super(context);
        initOverlay(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOverlay(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOverlay(context);
    }

    private void initOverlay(Context context) {
        this.context = context;

        overlay = new FocusFrameDrawable(context);
    }


    //set bitmap to cropped view, need re-layout to tell if it is vertical or horizontal

    /**
     *
     * @param image the drawable to be crop
     * @param relayoutFrame whether we need to re-layout "the crop frame" on this bitmap.
     */
    public void setImage(Drawable image, boolean relayoutFrame) {
        this.image = image;

        // The drawable is stored even when it is null or the view is disabled, but nothing is
        // measured then and onDraw draws nothing.
        if(image == null || disabled) return;

        // The intrinsic size is passed through dpToPx, so the fitting below works on the converted
        // size.
        imageWidth = DimenUtils.dpToPx(image.getIntrinsicWidth());
        imageHeight = DimenUtils.dpToPx(image.getIntrinsicHeight());
        aspectRatio = imageWidth / imageHeight;

        if(relayoutFrame)
            cropReady = false;
        // With false, the next draw keeps imageBounds, so a new drawable takes over the previous
        // image's on-screen position and size.
        this.needsLayout = relayoutFrame;

        invalidate(); //进行绘制操作 调用onDraw
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) { // 让图片跟着滑动的位移变动

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouch.set(event.getX(), event.getY());

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dY = event.getY() - lastTouch.y;

                // A vertical step is rejected as a whole if it would push the image top below the
                // frame top or lift the image bottom above the frame bottom. The image therefore
                // always spans the frame's height.
                if ((imageBounds.top + dY > DimenUtils.dpToPx(120.0f))
                        || (imageBounds.bottom + dY < DimenUtils.dpToPx(120.0f) + cropHeight)) {
                    dY = 0;
                }

                imageBounds.top = imageBounds.top + dY;
                imageBounds.bottom = imageBounds.bottom + dY;

                // The same rule applies horizontally against the 60 dp margin and the frame width.
                // Each axis is checked on its own, so a diagonal drag against one edge still
                // slides along the other axis.
                float dX = event.getX() - lastTouch.x;

                if ((imageBounds.left + dX > DimenUtils.dpToPx(60.0f))
                        || (imageBounds.right + dX < DimenUtils.dpToPx(60.0f) + cropWidth)) {
                    dX = 0;
                }

                imageBounds.left = imageBounds.left + dX;
                imageBounds.right = imageBounds.right + dX;

                lastTouch.set(event.getX(), event.getY());
                invalidate();

            } else if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                // The unmasked action matches only when the pointer at index 0 lifts. The finger
                // still down at index 1 then becomes the drag origin, so panning continues without
                // a jump.
                lastTouch.set(event.getX(1), event.getY(1));

                pinchPoint = null;
                pinchStartDistance = 0.0f;
                invalidate();

            } else if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
                // When a second finger lands, this records both pointers, their distance and a
                // pinch point. A finger lifting resets these values.
                if (pinchPoint == null) {
                    pinchPoint = new PointF();
                }
                secondPointer.set(event.getX(1), event.getY(1));
                firstPointer.set(event.getX(), event.getY());
                pinchStartDistance = getDistance(firstPointer, secondPointer);
                pinchPoint.set(event.getX(1), event.getY(1));

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                invalidate();

            }
        return true;
    }

    public boolean isCropReady() {
        return cropReady;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(image == null || disabled) return;
        if(image.getIntrinsicWidth() == 0 || image.getIntrinsicHeight() == 0) return;

        layoutCropRect();

        image.draw(canvas);

        canvas.save();
        // The DIFFERENCE clip limits the half-alpha black fill to the area outside the frame,
        // leaving the frame region at full brightness.
        canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
        canvas.drawColor(0x80000000);
        canvas.restore();

        overlay.draw(canvas);
    }

    protected void layoutCropRect() {
        if(needsLayout) {

            int margin = DimenUtils.dpToPx(60.0f);

            // The bottom works out to 120 dp + width - 120 dp, which is the view width, so the
            // frame is square. For example, if dpToPx(60) is 180 in a 1080 px wide view, the frame
            // spans (180, 360) to (900, 1080), 720 px per side.
            cropRect.set(margin, DimenUtils.dpToPx(120.0f), getWidth() - margin,
                    DimenUtils.dpToPx(120.0f) + getWidth() - DimenUtils.dpToPx(120.0f));
            cropWidth = cropRect.right - cropRect.left;
            cropHeight = cropWidth;

            cropRectF.set(margin, DimenUtils.dpToPx(120.0f), margin + cropWidth, DimenUtils.dpToPx(120.0f) + cropHeight);

            float scale;

            // A portrait image fills the frame width and is centred vertically on the frame. For
            // example, a 1000 x 1500 image in a 720 px frame scales by 0.72 to 720 x 1080, with
            // its top at 360 + 360 - 540 = 180 and its bottom at 1260, overhanging both edges so
            // it can be panned.
            if (imageWidth < imageHeight) {
                scale = cropWidth / imageWidth;

                imageLeft = margin;
                imageTop = DimenUtils.dpToPx(120.0f) + cropHeight / 2 - (imageHeight * scale) / 2;
                imageRight = getWidth() - margin;
                imageBottom = DimenUtils.dpToPx(120.0f) + cropHeight / 2 + (imageHeight * scale) / 2;

                imageBounds.set(margin, DimenUtils.dpToPx(120.0f) + cropHeight / 2 - (imageHeight * scale) / 2,
                        getWidth() - margin,
                        DimenUtils.dpToPx(120.0f) + cropHeight / 2 + (imageHeight * scale) / 2);

                fitMode = 1;

            } else {
                // A landscape or square image fills the frame height and is centred horizontally
                // on the view, overhanging left and right.
                scale = cropHeight / imageHeight;

                imageLeft = getWidth() / 2 - (imageWidth * scale) / 2;
                imageTop = DimenUtils.dpToPx(120.0f);
                imageRight = getWidth() / 2 + (imageWidth * scale) / 2;
                imageBottom = DimenUtils.dpToPx(120.0f) + imageHeight * scale;

                imageBounds.set(getWidth() / 2 - (imageWidth * scale) / 2, DimenUtils.dpToPx(120.0f),
                        getWidth() / 2 + (imageWidth * scale) / 2, DimenUtils.dpToPx(120.0f) + imageHeight * scale);

                fitMode = 0;
            }

            clipRect.set(margin, DimenUtils.dpToPx(120.0f), getWidth() - margin,
                    DimenUtils.dpToPx(120.0f) + getWidth() - DimenUtils.dpToPx(120.0f));

            cropReady = true;
            needsLayout = false;
        }

        // Bounds are reapplied on every draw, which also restores them after getCropImage has set
        // scaled bounds on the same drawable.
        image.setBounds((int) imageBounds.left, (int) imageBounds.top, (int) imageBounds.right, (int) imageBounds.bottom);
        overlay.setBounds(clipRect);
    }

    public Bitmap getCropImage() {
        int cropWidth = clipRect.width();
        int cropHeight = clipRect.height();

        // An odd frame size drops by one pixel so it stays even.
        if(cropWidth % 2 == 1) cropWidth--;
        if(cropHeight % 2 == 1) cropHeight--;

        final float cropOutputSize = 640;  // 640x640
        Bitmap bitmap;
        float cropRatio;

        float viewAspectRatio = (float)getWidth() / getHeight();

        // For frames under 640 px, the view is rendered into a bitmap scaled up by 640/crop so the
        // output is about 640 px; e.g. a 480 px frame gives cropRatio = 0.75 and the bitmap is 1.33x
        // the view.
        if (cropWidth < cropOutputSize) {
            cropRatio = cropWidth / cropOutputSize;
            // The bitmap height follows the view's aspect ratio, so it holds the whole view scaled
            // by 1 / cropRatio.
            bitmap = Bitmap.createBitmap((int) (getWidth() / cropRatio), (int) ((int) (getWidth() / cropRatio) / viewAspectRatio), Bitmap.Config.RGB_565);

        } else if (cropHeight < cropOutputSize) {
            cropRatio = cropHeight / cropOutputSize;
            bitmap = Bitmap.createBitmap((int) (viewAspectRatio * (int) (getHeight() / cropRatio)), (int) (getHeight() / cropRatio), Bitmap.Config.RGB_565);

        } else {
            bitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.RGB_565);
            cropRatio = 1f;
        }

        // The image centre is divided by cropRatio and the bounds are rebuilt around it at the
        // scaled size, which matches scaling the whole layout from the view origin. For example, a
        // centre of (540, 720) at a ratio of 0.75 moves to (720, 960).
        PointF center = new PointF(
                imageBounds.left + (imageBounds.right - imageBounds.left)/ 2,
                imageBounds.top + (imageBounds.bottom - imageBounds.top) / 2
        );

        center.x = center.x / cropRatio;
        center.y = center.y / cropRatio;

        Canvas canvas = new Canvas(bitmap);

        float scaledImageWidth = imageBounds.width() / cropRatio;
        float scaledImageHeight = imageBounds.height() / cropRatio;

        if(cropWidth < cropOutputSize || cropHeight < cropOutputSize) {
            image.setBounds((int)(center.x - scaledImageWidth/2), (int)(center.y - scaledImageHeight/2), (int)(center.x + scaledImageWidth/2), (int)(center.y + scaledImageHeight/2));
        } else {
            image.setBounds((int) imageBounds.left, (int) imageBounds.top, (int) imageBounds.right, (int) imageBounds.bottom);
        }
        // Only the image is drawn into the bitmap; the darkening and the frame overlay are not
        // part of the output.
        overlay.setBounds(clipRect);

        image.draw(canvas);

        Matrix matrix = new Matrix();
        // Width divided by itself is 1 for any non-zero width, so the matrix leaves the cut-out at
        // its pixel size.
        float unitScale = imageBounds.width() / imageBounds.width();
        matrix.postScale(unitScale, unitScale);

        PointF newCenter = new PointF(
                clipRect.left + (clipRect.right - clipRect.left)/ 2,
                clipRect.top + (clipRect.bottom - clipRect.top) / 2
        );

        newCenter.x /= cropRatio;
        newCenter.y /= cropRatio;

        Bitmap targetBitmap;
        if(cropWidth < cropOutputSize || cropHeight < cropOutputSize) {
            // The region is centred on the scaled frame centre and is cropWidth / cropRatio on
            // each side, which comes to 640 px (for example, 480 / 0.75 = 640).
            targetBitmap = Bitmap.createBitmap(bitmap, (int)(newCenter.x - cropWidth/cropRatio/2), (int)(newCenter.y - cropHeight/cropRatio/2), (int)(cropWidth/cropRatio), (int)(cropHeight/cropRatio), matrix, true);
        } else {
            // When the frame is already at least 640 px, the cut is taken at the frame's own
            // position in an unscaled bitmap that is the view width on each side.
            targetBitmap = Bitmap.createBitmap(bitmap, clipRect.left, clipRect.top, cropWidth, cropHeight, matrix, true);
        }

        // The intermediate full-view bitmap is released once the cut-out has been made from it.
        bitmap.recycle();

        return targetBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && !parentMeasured) {
            parent.getWidth();

            parent.getHeight();

            parentMeasured = true;
        }
    }


    private float getDistance(PointF lhs, PointF rhs) {
        float dx = rhs.x - lhs.x;
        float dy = rhs.y - lhs.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
