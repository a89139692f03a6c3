/*
 * Drives the editor's layer inside a Robolectric activity and logs every event into one string, so
 * each test checks the order of events. Callback.onChanged writes "changed", and the state
 * listener writes "start", "end" and "typed". The tests cover an empty text being dropped, a typed
 * text collapsing and reopening on a tap, and a paster added with no picture.
 */
package com.alterel.xcamera.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editor's layer of texts and pasters. */
@RunWith(RobolectricTestRunner.class)
public class DecorateTextViewTest {

    /**
     * The shared log of both listeners for one test, cleared with setLength(0) when a test starts
     * a new phase.
     */
    private final StringBuilder told = new StringBuilder();

    private DecorateTextView layer() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DecorateTextView layer = new DecorateTextView(activity, null);
        activity.setContentView(layer);
        layer.setOnStateChangeListener(new DecorateTextView.OnStateChangeListener() {
            @Override
            public void onEditStart() {
                told.append("start ");
            }

            @Override
            public void onEditEnd() {
                told.append("end ");
            }

            @Override
            public void onChanged() {
                told.append("typed ");
            }
        });
        layer.setCallback(new DecorateTextView.Callback() {
            @Override
            public void onChanged() {
                told.append("changed ");
            }
        });
        return layer;
    }

    @Test
    public void aTextLeftEmptyGoesAndATypedOneOpensAgainOnATap() {
        DecorateTextView layer = layer();
        layer.addText();
        layer.finishEditing();
        assertTrue(layer.isEmpty());
        // Adding a text should log "changed" then "start", and finishing it empty should log
        // "changed" then "end", leaving the layer empty.
        assertEquals("changed start changed end ", told.toString());

        told.setLength(0);
        layer.addText();
        EditText text = (EditText) layer.getChildAt(0);
        text.setText("Hi");
        layer.finishEditing();
        // Once "Hi" is kept, the layer collapses and the text stops taking focus. A click then
        // reopens it, restores focusability and logs a new "start".
        assertTrue(layer.hasText() && layer.isCollapsed() && !text.isFocusable());
        text.performClick();
        assertFalse(layer.isCollapsed());
        assertTrue(text.isFocusable());
        assertEquals("changed start typed end start ", told.toString());
    }

    @Test
    public void aPasterWithNoPictureIsLeftOut() {
        DecorateTextView layer = layer();
        // A null picture should add nothing and log nothing, so the only "changed" in the log
        // comes from the 4 x 4 bitmap.
        layer.addPaster(null);
        assertTrue(layer.isEmpty());
        layer.addPaster(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(layer.hasPaster() && !layer.hasText());
        assertEquals("changed ", told.toString());
    }
}
