package com.alterel.xcamera.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;

import java.time.Duration;

/** Helpers for the view tests: views made by the layout inflater, laid out, touched and drawn. */
public final class ViewTests {

    /**
     * Static helpers only; no instances.
     */
    private ViewTests() {
    }

    /** An activity to host views that need a window. */
    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static AttributeSetBuilder attrs() {
        return Robolectric.buildAttributeSet();
    }

    /** Creates the view as the layout inflater does for its tag with these attributes. */
    public static <T extends View> T inflate(Context context, Class<T> type, AttributeSet attrs) {
        try {
            // With a null prefix, createView needs the fully qualified name. A loaded class is
            // always found, so a miss is a test failure.
            return type.cast(LayoutInflater.from(context).createView(context, type.getName(), null, attrs));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends View> T inflate(Context context, Class<T> type) {
        return inflate(context, type, attrs().build());
    }

    public static <T extends View> T layout(T view, int width, int height) {
        // EXACTLY specs force the given size whatever the view's layout params ask.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    public static Bitmap draw(View view) {
        // createBitmap rejects a zero width or height, so the view must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Number of pixels of exactly this colour in the rectangle. */
    public static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int n = 0;
        // right and bottom are exclusive, and the rectangle must lie inside the bitmap, or
        // getPixel throws.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                // Exact ARGB match, with no tolerance for blending.
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /** One single-finger event at the given time after down, dispatched to the view. */
    public static boolean touch(View view, long downTime, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so a view must not keep it.
        event.recycle();
        return handled;
    }

    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return touch(view, now, 0, action, x, y);
    }

    /** A drag from one point to another: down, a move half way, a move to the end, up. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, 0, MotionEvent.ACTION_DOWN, x0, y0);
        // 10 ms apart. For example, (0, 0) to (100, 40) moves through (50, 20), and the up comes
        // 30 ms after the down.
        touch(view, down, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, down, 20, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, down, 30, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Runs the main looper's work due within the given time. */
    public static void idle(long millis) {
        // Advances the looper's clock by the given time and runs what falls due, so delayed posts
        // run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
