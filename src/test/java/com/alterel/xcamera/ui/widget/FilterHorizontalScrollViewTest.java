/*
 * Drives a FilterHorizontalScrollView with synthetic touches on the Robolectric main looper, then
 * checks the order of scroll states its listener receives as time advances.
 */
package com.alterel.xcamera.ui.widget;

import static com.alterel.xcamera.ui.ViewTests.idle;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.touch;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.alterel.xcamera.ui.widget.FilterHorizontalScrollView.ScrollState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterHorizontalScrollViewTest {

    @Test
    public void reportsTouchScrollThenFlingUntilTheOffsetHoldsThenIdle() {
        FilterHorizontalScrollView view =
                inflate(RuntimeEnvironment.getApplication(), FilterHorizontalScrollView.class);
        List<ScrollState> states = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        view.setScrollViewListener(states::add);
        view.setScrollChangedCallback(offsets::add);
        touch(view, MotionEvent.ACTION_MOVE, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        // idle(0) runs only what is due now, which is TOUCH_SCROLL from the move and FLING from
        // the release.
        idle(0);
        assertEquals(List.of(ScrollState.TOUCH_SCROLL, ScrollState.FLING), states);
        // The view has no content, so its offset cannot change, and after 50 ms the listener gets
        // IDLE.
        idle(50);
        assertEquals(List.of(ScrollState.TOUCH_SCROLL, ScrollState.FLING, ScrollState.IDLE), states);
        // Another 500 ms must add nothing, so IDLE is reported once and not on every later check.
        idle(500);
        assertEquals(3, states.size());
    }
}
