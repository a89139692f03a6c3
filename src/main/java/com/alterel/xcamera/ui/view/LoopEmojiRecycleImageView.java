/*
 * Plays a list of gallery pictures as a looping animation inside an ImageView. setPictures halts
 * the current loop, records a request time and posts a BitmapLoadTask on the view's own handler,
 * half a second later while flinging. The task asks Universal Image Loader for each picture at 200
 * by 200 and gathers the bitmaps. When every frame has arrived and the task is still the current
 * one, its map replaces bitmapMap and frameRunnable starts, reposting itself every 200 ms. stop,
 * also run on detach, removes both runnables.
 */
package com.alterel.xcamera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.model.GalleryPicture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:  用于展示Emoji资源，循环播放
 * <p>
 */

@SuppressLint("AppCompatCustomView")
public class LoopEmojiRecycleImageView extends ImageView {

    /**
     * Size of the latest list passed to setPictures; frames are shown only while bitmapMap holds
     * exactly this many entries.
     */
    private int imageCount;
    /**
     * Frame bitmaps keyed by position in the task's reversed copy, so key 0 is the last picture
     * passed in; replaced as a whole when a load completes.
     */
    private Map<Integer, Bitmap> bitmapMap = new HashMap<>();
    private int currentIndex = 0;
    private BitmapLoadTask loadTask;
    private boolean loaded = false;
    /**
     * Every runnable here is posted to this handler, bound to the Looper of the thread that built
     * the view; it holds the view only through a weak reference.
     */
    private ViewHandler handler = new ViewHandler(this);
    private ImageSize imageSize;
    private DisplayImageOptions displayOptions;
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips drawing while the map is incomplete or belongs to a list of another size, but
            // still reschedules, so the loop keeps polling.
            if (imageCount == bitmapMap.size() && bitmapMap.get(currentIndex) != null) {
                setImageBitmap(bitmapMap.get(currentIndex));
                currentIndex++;
            }
            // Wraps after the last frame: with three frames the index runs 0, 1, 2, reaches 3 and
            // resets to 0. With an empty map it stays at 0.
            if (currentIndex >= bitmapMap.size()) {
                currentIndex = 0;
            }
            // Reposts itself every 200 ms until setPictures, stop or a finished load removes it.
            handler.postDelayed(frameRunnable, 200);
        }
    };

    // 记录最近的加载时间戳，用于判断加载任务是否已过期
    private List<String> timestamps = new ArrayList<>();
    /**
     * While true, loads are delayed by 500 ms and a task whose timestamp has aged out of
     * timestamps stops requesting images.
     */
    private boolean flinging = false;

    public LoopEmojiRecycleImageView(Context context) {
        this(context, null);
    }

    public LoopEmojiRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageSize = new ImageSize(200, 200);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_gallery_item_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns the live map, not a copy; a finished load clears the old map before replacing it, so
     * a reference kept from earlier turns empty.
     */
    public Map<Integer, Bitmap> getFrameBitmaps() {
        return bitmapMap;
    }

    public void setFling(boolean fling) {
        flinging = fling;
    }

    /**
     * Keeps at most two timestamps: calls add t1, then t2, then clear and add t3, so a request's
     * time survives at most one newer request.
     */
    public void setPictures(List<GalleryPicture> pictures) {
        long requestTime = System.currentTimeMillis();
        if (timestamps.size() < 2) {
            timestamps.add(String.valueOf(requestTime));
        } else {
            timestamps.clear();
            timestamps.add(String.valueOf(requestTime));
        }
        imageCount = pictures.size();
        if (loadTask != null) {
            handler.removeCallbacks(loadTask);
        }
        // The loop halts at once; the last frame shown stays on screen until the new set has fully
        // loaded.
        handler.removeCallbacks(frameRunnable);
        // Replacing loadTask is what makes the callbacks of the previous task discard their
        // results.
        loadTask = new BitmapLoadTask(pictures, requestTime);
        if (flinging) {
            handler.postDelayed(loadTask, 500);
        } else {
            handler.post(loadTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating post so the handler does not keep running for a detached view.
        stop();
    }

    /**
     * Stops the loop, drops any pending or running load and clears the image but leaves bitmapMap
     * in place.
     */
    public void stop() {
        handler.removeCallbacks(frameRunnable);
        handler.removeCallbacks(loadTask);
        loadTask = null;
        setImageBitmap(null);
    }

    static class ViewHandler extends Handler {
        WeakReference<LoopEmojiRecycleImageView> viewRef;

        ViewHandler(LoopEmojiRecycleImageView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            LoopEmojiRecycleImageView imageView = viewRef.get();
            if (imageView != null) {
                switch (msg.what) {

                }
            }
        }
    }

    /**
     * Loads one list of pictures; each setPictures call creates a new instance, and only the
     * instance still held in loadTask may publish its frames.
     */
    class BitmapLoadTask implements Runnable {

        private List<GalleryPicture> images;
        private long timestamp;

        BitmapLoadTask(List<GalleryPicture> images, long timestamp) {
            // Copied so the reverse below and later index lookups are independent of the caller's
            // list.
            this.images = new ArrayList<>(images);
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            final Map<Integer, Bitmap> loadedFrames = new HashMap<>();
            // Reverses this task's own copy; the caller's list keeps its order.
            Collections.reverse(images);
            for (int i = 0; i < images.size(); i++) {
                // Only while flinging: abandons the remaining requests once this task's timestamp
                // is no longer among the recent ones.
                if (flinging && !timestamps.contains(String.valueOf(timestamp)))
                    break;
                final int index = i;
                final GalleryPicture pic = images.get(i);
                // NonViewAware lets the loader decode to imageSize with crop scaling without
                // binding to any view; results arrive only through the listener.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(pic.path), new NonViewAware(ImageDownloader.Scheme.FILE.wrap(pic.path), imageSize, ViewScaleType.CROP), LoopEmojiRecycleImageView.this.displayOptions, imageSize, new SimpleImageLoadingListener() {
                    GalleryPicture picture;

                    @Override
                    public void onLoadingStarted(String imageUri, android.view.View view) {
                        super.onLoadingStarted(imageUri, view);
                        // Remembers which picture this request is for, unless a fling has made the
                        // request stale.
                        if (!flinging || timestamps.contains(String.valueOf(timestamp))) {
                            picture = images.get(index);
                        } else {
                            onLoadingCancelled(imageUri, view);
                            return;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, android.view.View view) {
                        super.onLoadingCancelled(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Results of a replaced or stopped task are dropped.
                        if (loadTask == BitmapLoadTask.this) {
                            // Keyed by the picture's position in the reversed copy; completions
                            // may arrive out of order, so the map size, not arrival order, tells
                            // when all frames are in.
                            loadedFrames.put(images.indexOf(picture), loadedImage);
                            // Publishes only once all frames are in, e.g. five pictures need five
                            // entries; partial loads are never shown.
                            if (loadedFrames.size() == images.size()) {
                                loaded = true;
                                bitmapMap.clear();
                                bitmapMap = loadedFrames;
                                handler.removeCallbacks(frameRunnable);
                                // Restarts playback from key 0 after removing any queued tick.
                                currentIndex = 0;
                                handler.postDelayed(frameRunnable, 200);
                            }
                        }
                    }
                }, null);
            }
        }


    }


}
