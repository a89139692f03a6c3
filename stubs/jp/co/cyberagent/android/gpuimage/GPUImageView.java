// Stand-in for the GPUImage fork used by the app: its image view.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;

/**
 * View showing an image through a filter: a FrameLayout holding a GLSurfaceView driven by a
 * GPUImage facade. Render requests go to the facade. A forced size, when set, is the measured size.
 */
public class GPUImageView extends FrameLayout {

    /** Told the bitmap decoded from a file, or null when it cannot be decoded. */
    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap);
    }

    private final GPUImage gpuImage;
    private int forcedWidth;
    private int forcedHeight;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GLSurfaceView surfaceView = new GLSurfaceView(context);
        addView(surfaceView);
        gpuImage = new GPUImage(context, new GPUImageFilter());
        gpuImage.setGLSurfaceView(surfaceView);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.getRenderer().setFilter(filter);
        requestRender();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.getRenderer().setScaleType(scaleType);
    }

    public void setImage(Bitmap bitmap) {
        setImage(bitmap, false);
    }

    /** Requests a render. */
    public void requestRender() {
        gpuImage.requestRender();
    }

    /** Sets the image (recycled after upload, if asked) and requests a render. */
    public void setImage(Bitmap bitmap, boolean recycle) {
        gpuImage.getRenderer().setImageBitmap(bitmap, recycle);
        requestRender();
    }

    /**
     * Decodes the file off the main thread, no larger than the renderer's maximum size when one
     * is set; on the main thread then sets it as the image and hands it to the callback (null
     * when it cannot be decoded).
     */
    public void loadImage(final File file, final boolean recycle,
            final OnImageLoadedListener callback) {
        final int maxSize = gpuImage.getRenderer().getMaxSize();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded;
                try {
                    decoded = decode(file, maxSize);
                } catch (RuntimeException e) {
                    Log.e("GPUImageView", "cannot decode " + file, e);
                    decoded = null;
                }
                final Bitmap bitmap = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            setImage(bitmap, recycle);
                        }
                        if (callback != null) {
                            callback.onImageLoaded(bitmap);
                        }
                    }
                });
            }
        }, "GPUImageView-load").start();
    }

    /** Forces the view's measured size. */
    public void forceSize(int width, int height) {
        forcedWidth = width;
        forcedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (forcedWidth > 0 && forcedHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(forcedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(forcedHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static Bitmap decode(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        if (maxSize > 0) {
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest <= maxSize) {
            return bitmap;
        }
        float scale = maxSize / (float) largest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
