package com.alterel.xcamera.mapping.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alterel.xcamera.detect.ListenerRegistry;
import com.alterel.xcamera.effect.core.EffectListener;
import com.alterel.xcamera.effect.core.FaceEffect;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.ShaderFilter;
import com.alterel.xcamera.face.EventItem;
import com.alterel.xcamera.face.FaceDetector;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.sticker.cache.EffectCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws a mapping effect (a sticker that follows the face, a text sticker, or an animated filter)
 * over the picture: it holds the loaded sticker's frames and plays them in a loop, or shows the
 * frame its progress points at while paused, at its alpha. A text sticker is one still frame
 * with its text drawn on it. A sticker that waits for a face action tells its listeners when a
 * face result sets it off.
 */
public class MappingFilter extends ShaderFilter implements FaceDetector.ResultListener {
    private final int type;
    /**
     * Copy-on-write so onResult can walk the listeners while others are added or removed on
     * another thread.
     */
    private final List<EffectListener> listeners = new CopyOnWriteArrayList<>();
    private final FaceEffect faceEffect = new FaceEffect();
    /**
     * Guarded by its own lock: the draw thread reads it while load and setText replace its
     * contents.
     */
    final List<Bitmap> frames = new ArrayList<>();
    private CameraController controller;
    private EmojiData data;
    private boolean textSticker;
    private Bitmap background;
    String text;
    private float progress;
    /**
     * 0 to 100; the shader gets alpha / 100.
     */
    private int alpha = 100;
    private boolean paused;
    private boolean triggered;
    /**
     * When the progress frame began to show; frameIndex counts intervals from here.
     */
    private long startTime = SystemClock.uptimeMillis();
    /**
     * Last bitmap given to the shader, so a new one is passed only when the frame changes.
     */
    private Bitmap shown;

    public MappingFilter(int type) {
        super("shaders/mapping_fragment.glsl");
        this.type = type;
        // Starts opaque, matching alpha 100.
        setUniform("alpha", 1f);
    }

    /** Joins the filter group that draws it. */
    public void attach(CameraController controller) {
        this.controller = controller;
    }

    /**
     * Sets the effect to draw: its data, the request for its files and their folder. Its frames
     * play from the first; a sticker with a trigger listens for face results.
     */
    public void prepare(EmojiData data, EmojiRequest request, String resourcePath) {
        load(data, request);
        if (data != null && data.getTrigger() != null) {
            ListenerRegistry.getInstance().register(this);
        }
    }

    /** Sets a text sticker to draw: its still background with its default text on it. */
    public void loadTextMapping(EmojiData data, EmojiRequest request, String resourcePath) {
        load(data, request);
        textSticker = true;
        setText(null);
    }

    private void load(EmojiData data, EmojiRequest request) {
        // Clears the old frames, text, trigger and face listening before the new data comes in.
        reset();
        this.data = data;
        List<Bitmap> loaded = new ArrayList<>();
        // Null data loads no frames; names the cache returns no bitmap for are skipped, so there
        // can be fewer frames than names.
        for (String file : data == null ? new ArrayList<String>() : data.getFrames()) {
            Bitmap frame = EffectCache.getInstance().get(request, file);
            if (frame != null) {
                loaded.add(frame);
            }
        }
        // Bitmaps are gathered outside the lock so the draw thread waits only for the add.
        synchronized (frames) {
            frames.addAll(loaded);
        }
        // The first frame is the still that setText draws the text on.
        background = loaded.isEmpty() ? null : loaded.get(0);
        startTime = SystemClock.uptimeMillis();
    }

    /** Drops the sticker: its frames, text and trigger, and stops listening for faces. */
    public void reset() {
        // From here the old sticker gets no face results.
        ListenerRegistry.getInstance().unregister(this);
        synchronized (frames) {
            frames.clear();
        }
        data = null;
        background = null;
        textSticker = false;
        text = null;
        triggered = false;
        progress = 0;
    }

    public void addEffectListener(EffectListener listener) {
        listeners.add(listener);
    }

    public void removeEffectListener(EffectListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets a text sticker's text and draws it on the sticker's background, centred; empty text
     * gives the sticker's default.
     */
    public void setText(String text) {
        // Null or empty text falls back to the data's text; with no data it stays as given.
        this.text = TextUtils.isEmpty(text) && data != null ? data.getText() : text;
        // The text is kept either way; only a text sticker with a background gets a drawn frame.
        if (!textSticker || background == null) {
            return;
        }
        // Drawn on a mutable copy so the background stays free of text for the next call.
        Bitmap frame = background.copy(Bitmap.Config.ARGB_8888, true);
        if (!TextUtils.isEmpty(this.text)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(frame.getHeight() / 3f);
            // Centres the glyph box on mid-height; ascent is negative. Height 300 with ascent -90
            // and descent 20: (300 + 90 - 20) / 2 = 185.
            float baseline = (frame.getHeight() - paint.ascent() - paint.descent()) / 2;
            new Canvas(frame).drawText(this.text, frame.getWidth() / 2f, baseline, paint);
        }
        // The text frame replaces every frame, so the sticker shows only it.
        synchronized (frames) {
            frames.clear();
            frames.add(frame);
        }
    }

    /** Opacity of the sticker, 0 to 100. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // 50 gives 0.5.
        setUniform("alpha", alpha / 100f);
    }

    public int getAlpha() {
        return alpha;
    }

    /** Moves the animation to a point between its first (0) and last (1) frame. */
    public void setProgress(float progress) {
        // Clamped: 1.5 becomes 1, -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        // Playing counts intervals again from the new frame.
        startTime = SystemClock.uptimeMillis();
    }

    public float getProgress() {
        return progress;
    }

    /** Pausing holds the frame shown now; playing goes on from it. */
    public void setPaused(boolean paused) {
        long now = SystemClock.uptimeMillis();
        int count = frames.size();
        // Only when going from playing to paused with more than one frame: progress is set to the
        // frame showing now. Frame 3 of 5 gives 3 / 4 = 0.75, which rounds back to 3.
        if (paused && !this.paused && count > 1) {
            progress = frameIndex(now) / (float) (count - 1);
        }
        this.paused = paused;
        // Playing resumes from the held frame, counting intervals from now.
        startTime = now;
    }

    /**
     * The frame to draw at the given time, -1 with none: the progress's frame, and while
     * playing one frame further each interval, in a loop.
     */
    int frameIndex(long now) {
        synchronized (frames) {
            int count = frames.size();
            if (count == 0) {
                return -1;
            }
            // Progress 0.5 over 5 frames gives round(2.0) = frame 2.
            int first = Math.round(progress * (count - 1));
            // Compared with uptimeMillis differences, so in ms.
            int interval = data == null ? 0 : data.getInterval();
            // An interval of 0 or less shows a still frame and keeps the division below from
            // dividing by zero.
            if (paused || interval <= 0) {
                return first;
            }
            // First frame 2 of 5, interval 100, 350 ms later: (2 + 3) % 5 = 0.
            return (int) ((first + (now - startTime) / interval) % count);
        }
    }

    /** A face in the result sets off a waiting sticker's trigger, once until the next sticker. */
    @Override
    public void onResult(int index, EventItem[] items) {
        // Fires once per loaded sticker; reset clears triggered. A result whose first item is null
        // does not count.
        if (triggered || data == null || data.getTrigger() == null || items == null || items.length == 0
                || items[0] == null) {
            return;
        }
        triggered = true;
        for (EffectListener listener : listeners) {
            // Every listener gets the same FaceEffect.
            listener.onEffectEvent(faceEffect, new int[] {1});
        }
    }

    /** Before each draw: the frame for now becomes the second input. */
    @Override
    protected void onDrawArraysPre() {
        Bitmap frame;
        // frameIndex takes the same lock again (Java locks are reentrant); holding it keeps the
        // index valid for get.
        synchronized (frames) {
            int index = frameIndex(SystemClock.uptimeMillis());
            frame = index < 0 ? null : frames.get(index);
        }
        // Null is passed on when there are no frames.
        if (frame != shown) {
            shown = frame;
            setInput(0, frame);
        }
        super.onDrawArraysPre();
    }
}
