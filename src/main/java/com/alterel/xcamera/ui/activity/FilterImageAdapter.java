package com.alterel.xcamera.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.SquareBorderImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Makes the filter strip's thumbnails: the picture's thumbnail, turned upright, through each
 * filter's chain. They are made one at a time off the main thread, kept, and set on the item's
 * icon when ready.
 */
public class FilterImageAdapter {

    private final Context context;
    private final Bitmap source;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One thread, so the thumbnails are made one after another in the order they are asked for.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Empty until setCount, so loadThumbnail ignores every id before it is called.
     */
    private Bitmap[] thumbnails = new Bitmap[0];

    public FilterImageAdapter(Context context, Bitmap thumbnail, Rotation rotation) {
        this.context = context;
        this.source = upright(thumbnail, rotation);
    }

    /** Room for the thumbnails of this many filters. */
    public void setCount(int count) {
        // Drops the thumbnails made so far without recycling them; they are made again when next
        // asked for.
        thumbnails = new Bitmap[count];
    }

    /** Sets the filter's thumbnail on the icon, at once when made before, else when ready. */
    public void loadThumbnail(final int filterId, final SquareBorderImageView icon) {
        if (source == null || filterId < 0 || filterId >= thumbnails.length) {
            return;
        }
        if (thumbnails[filterId] != null) {
            icon.setImageBitmap(thumbnails[filterId]);
            return;
        }
        // The tag records which filter the icon should show. A reused icon gets a newer id, so an
        // older result is not set on it.
        icon.setTag(filterId);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap filtered = render(filterId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // After release the result is dropped, so nothing is written into the
                        // emptied array.
                        if (worker.isShutdown() || filtered == null) {
                            return;
                        }
                        // Kept even when the icon has moved on to another filter, so a later call
                        // sets it at once.
                        thumbnails[filterId] = filtered;
                        if (Integer.valueOf(filterId).equals(icon.getTag())) {
                            icon.setImageBitmap(filtered);
                        }
                    }
                });
            }
        });
    }

    /** Stops making thumbnails and lets go of those made. */
    public void release() {
        worker.shutdownNow();
        for (Bitmap thumbnail : thumbnails) {
            if (thumbnail != null) {
                thumbnail.recycle();
            }
        }
        thumbnails = new Bitmap[0];
    }

    private Bitmap render(int filterId) {
        CameraController chain = new CameraController(1);
        chain.addFilters(FilterRegistry.getFiltersByIndex(context, filterId));
        GPUImage gpuImage = new GPUImage(context, chain);
        // false leaves the source unrecycled, because every filter renders from the same source.
        gpuImage.getRenderer().setImageBitmap(source, false);
        return gpuImage.getBitmapWithFilterApplied();
    }

    private static Bitmap upright(Bitmap thumbnail, Rotation rotation) {
        // A null or NORMAL rotation hands back the thumbnail itself. A null source makes
        // loadThumbnail do nothing.
        if (thumbnail == null || rotation == null || rotation == Rotation.NORMAL) {
            return thumbnail;
        }
        Matrix matrix = new Matrix();
        // Quarter turns by ordinal: ROTATION_270 has ordinal 3, which gives 270 degrees.
        matrix.postRotate(rotation.ordinal() * 90);
        return Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(),
                matrix, true);
    }
}
