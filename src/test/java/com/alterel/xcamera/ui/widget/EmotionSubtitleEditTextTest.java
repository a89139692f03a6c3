package com.alterel.xcamera.ui.widget;

import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmotionSubtitleEditTextTest {

    private final EmotionSubtitleEditText text =
            inflate(RuntimeEnvironment.getApplication(), EmotionSubtitleEditText.class);

    @Test
    public void captionKeepsToNineteenCharactersAndTwoLines() {
        // The 26 letters are cut to the first 19.
        text.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnopqrs", text.getText().toString());
        // Everything from the second line break onwards is dropped, so only two lines remain.
        text.setText("one\ntwo\nthree");
        assertEquals("one\ntwo", text.getText().toString());
        // Typing a third line break at the end is refused.
        text.getText().append("\nx");
        assertEquals("one\ntwo", text.getText().toString());
    }

    @Test
    public void aLineThatWrapsCountsAsALine() {
        // As a parent lays it out: its params also go to the outline copy.
        text.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        layout(text, 200, 100);
        Editable editable = text.getText();
        // The 19-character limit alone would take all of these, so any cut here comes from the
        // line limit.
        for (int i = 0; i < 19; i++) {
            editable.append("W");
        }
        String kept = editable.toString();
        // Two full lines can be at most twice the width inside the padding; more than one line's
        // width proves the text wraps.
        float available = 200 - text.getPaddingLeft() - text.getPaddingRight();
        float width = text.getPaint().measureText(kept);
        // Typing stopped where a third line would have begun: two lines full, not more.
        assertTrue(kept.length() < 19);
        assertTrue(width <= 2 * available && width > available);
    }
}
