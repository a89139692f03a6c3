/*
 * Extends a HorizontalScrollView to report the gesture state of a scrolling strip and forward
 * every new horizontal scroll offset. Moving a finger reports TOUCH_SCROLL. After release, a
 * runnable checks scrollX every 50 ms and reports FLING while it keeps changing, then reports IDLE
 * and stops once two checks match. The touch states and the polling run only while a
 * ScrollStateListener is set.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 滤镜Gallery的手势状况检测
 */
public class FilterHorizontalScrollView extends HorizontalScrollView {

    private ScrollStateListener scrollStateListener;
    private ScrollChangedCallback scrollChangedCallback;
    /**
     * The sentinel makes the very first check after a release differ from scrollX, so FLING is
     * reported at least once. Later gestures compare against the last polled value.
     */
    private int lastScrollX = -9999999;
    private Handler handler;
    private ScrollState scrollState = ScrollState.IDLE;

    private Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // An unchanged offset since the previous check means the scroll has stopped.
            if (getScrollX() == lastScrollX) {
                scrollState = ScrollState.IDLE;
                if(scrollStateListener != null){
                    scrollStateListener.onScrollStateChanged(scrollState);
                }
                handler.removeCallbacks(this);
            } else {
                scrollState = ScrollState.FLING;
                if(scrollStateListener != null){
                    scrollStateListener.onScrollStateChanged(scrollState);
                }
                lastScrollX = getScrollX();
                // Stores the current offset and checks again after 50 ms, so the end of a fling is
                // found within about two checks.
                handler.postDelayed(this, 50);
            }
        }
    };

    public interface ScrollStateListener{
        /**
         * 滑动Gallery的手势情况
         * @param state
         *            IDLE：闲置/TOUCH_SCROLL：触摸滑动/FLING：手势拖动中
         */
        void onScrollStateChanged(ScrollState state);
    }

    public interface ScrollChangedCallback{
        /** 实时更新scroll的x坐标 */
        void onScrolled(int scrollX);
    }


    public FilterHorizontalScrollView(Context context) {
        super(context);
        handler = new Handler();
    }

    public FilterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    public void setScrollViewListener(ScrollStateListener scrollViewListener){
        this.scrollStateListener = scrollViewListener;
    }

    public void setScrollChangedCallback(ScrollChangedCallback callback){
        scrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(scrollChangedCallback != null){
            // l is the new horizontal offset. It is forwarded on every change, whether from a
            // drag, a fling or code.
            scrollChangedCallback.onScrolled(l);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if(scrollStateListener != null){
                    scrollState = ScrollState.TOUCH_SCROLL;
                    scrollStateListener.onScrollStateChanged(scrollState);
                    // Cancels any polling left from an earlier release, so a new drag is not
                    // reported as IDLE or FLING.
                    handler.removeCallbacks(scrollCheckRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(scrollStateListener != null){
                    // Polling starts only on release. The runnable keeps rescheduling itself until
                    // the offset settles.
                    handler.post(scrollCheckRunnable);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public enum ScrollState{
        IDLE,
        TOUCH_SCROLL,
        FLING
    }
}
