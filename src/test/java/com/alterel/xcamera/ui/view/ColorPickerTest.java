/*
 * Checks the colour picker in a 100 x 200 px layout using Robolectric's native drawing. A touch on
 * the strip should report, through the select callback, the hex colour that is painted under the
 * finger. The indicator should show while the strip is pressed, and a colour set in code should
 * move the bubble.
 */
package com.alterel.xcamera.ui.view;

import static com.alterel.xcamera.ui.ViewTests.draw;
import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static com.alterel.xcamera.ui.ViewTests.touch;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.alterel.ezzjxmastercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {

    /**
     * Each test inflates its own picker from this application context, so no picker state carries
     * over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dragOnTheStripPicksTheColourUnderTheFinger() {
        ColorPicker picker = layout(inflate(context, ColorPicker.class), 100, 200);
        List<String> picked = new ArrayList<>();
        picker.setColorSelectCallback(picked::add);
        View line = picker.findViewById(R.id.color_picker_line);
        // The strip's left and top turn the strip-local point (7, 42) into picker coordinates, so
        // the sampled pixel is the one under the touch.
        int colourUnderFinger = draw(picker).getPixel(line.getLeft() + 7, line.getTop() + 42);

        // Both events land on the same point, and the list must end up with exactly one entry.
        touch(line, MotionEvent.ACTION_DOWN, 7, 42);
        touch(line, MotionEvent.ACTION_MOVE, 7, 42);

        assertEquals(List.of("#FED770"), picked);
        // Color.parseColor makes a six-digit hex opaque, so this compares the reported string with
        // the drawn ARGB pixel.
        assertEquals(colourUnderFinger, Color.parseColor(picked.get(0)));
        assertEquals("#FED770", picker.getSelectedColor());
    }

    @Test
    public void releaseHidesTheIndicatorAndASetColourMovesTheBubbleToItsBand() {
        ColorPicker picker = layout(inflate(context, ColorPicker.class), 100, 200);
        View line = picker.findViewById(R.id.color_picker_line);
        View indicator = picker.findViewById(R.id.color_picker_indicator);
        touch(line, MotionEvent.ACTION_DOWN, 7, 100);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        touch(line, MotionEvent.ACTION_UP, 7, 100);
        assertEquals(View.GONE, indicator.getVisibility());

        picker.setSelectedColor("#7EB65D");
        View bubble = picker.findViewById(R.id.color_picker_bigger_view);
        // Setting #7EB65D should place the bubble at y 98 (7 × 14), within half a pixel.
        assertEquals(7 * 14, bubble.getY(), 0.5f);
        // A move past the strip's end leaves the indicator and the bubble where they were.
        List<String> picked = new ArrayList<>();
        picker.setColorSelectCallback(picked::add);
        // The strip is 200 px tall, so y 400 is past its end, and the only report is the colour
        // already chosen.
        touch(line, MotionEvent.ACTION_MOVE, 7, 400);
        assertEquals(List.of("#7EB65D"), picked);
    }
}
