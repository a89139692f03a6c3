/*
 * Reaches into ShaderFilter's private fields by reflection to check two things without a GL
 * driver. The first is that a filter's input textures are created on draw and dropped by a pause.
 * The second is the uniforms that GravityOverlayFilter and BlurCornerFilter work out from the
 * output size. The field helper looks the field up on ShaderFilter itself, so it works on
 * subclasses that inherit it.
 */
package com.alterel.xcamera.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The shader filters' inputs and the uniforms they work out on the CPU. */
@RunWith(RobolectricTestRunner.class)
public class ShaderFilterTest {

    @SuppressWarnings("unchecked")
    private static <T> T field(ShaderFilter filter, String name) throws Exception {
        Field field = ShaderFilter.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(filter);
    }

    /**
     * Unboxes the stored Float, so a uniform missing from the map throws NullPointerException
     * instead of reading as zero.
     */
    private static float uniform(ShaderFilter filter, String name) throws Exception {
        Map<String, Float> uniforms = field(filter, "uniforms");
        return uniforms.get(name);
    }

    @Test
    public void inputsAreUploadedAtDrawAndAgainAfterAPause() throws Exception {
        MappedLookupFilter filter = new MappedLookupFilter("filters/lark/map.png");
        List<Integer> textures = field(filter, "textures");
        filter.onInit();
        // onInit does not upload anything. -1 marks an input with no texture yet, and the first
        // draw creates one.
        assertEquals(-1, (int) textures.get(0));
        filter.onDraw(-1, null, null, null);
        int first = textures.get(0);
        assertNotEquals(-1, first);
        // A pause sets the id back to -1, so the next draw uploads again and gets a new id.
        filter.onPauseFilter();
        assertEquals(-1, (int) textures.get(0));
        filter.onDraw(-1, null, null, null);
        assertNotEquals(first, (int) textures.get(0));
    }

    @Test
    public void placementAndStepUniforms() throws Exception {
        Bitmap sticker = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        GravityOverlayFilter topRight = new GravityOverlayFilter(sticker, Gravity.TOP | Gravity.RIGHT, false);
        // A 4x2 sticker on an 8x4 output covers half the width and half the height. Top-right
        // therefore spans x 0.5 to 1 and y 0 to 0.5 in normalised coordinates.
        topRight.onOutputSizeChanged(8, 4);
        assertEquals(0.5f, uniform(topRight, "overlayLeft"), 0f);
        assertEquals(0f, uniform(topRight, "overlayTop"), 0f);
        assertEquals(1f, uniform(topRight, "overlayRight"), 0f);
        assertEquals(0.5f, uniform(topRight, "overlayBottom"), 0f);
        GravityOverlayFilter bottomRight = new GravityOverlayFilter(sticker, Gravity.BOTTOM | Gravity.RIGHT, true);
        // Bottom gravity moves the top edge to (4 - 2) / 4 = 0.5, and the constructor's true sets
        // flipVertical to 1.
        bottomRight.onOutputSizeChanged(8, 4);
        assertEquals(0.5f, uniform(bottomRight, "overlayTop"), 0f);
        assertEquals(1f, uniform(bottomRight, "flipVertical"), 0f);

        BlurCornerFilter across = new BlurCornerFilter(null, 1, false);
        // With false, the step is one texel across, 1/8 = 0.125, with no vertical step.
        across.onOutputSizeChanged(8, 4);
        assertEquals(0.125f, uniform(across, "texelWidthOffset"), 0f);
        assertEquals(0f, uniform(across, "texelHeightOffset"), 0f);
        BlurCornerFilter down = new BlurCornerFilter(null, 2, true);
        // With true, the step is one texel down the 4-pixel height, 1/4 = 0.25, with no horizontal
        // step.
        down.onOutputSizeChanged(8, 4);
        assertEquals(0f, uniform(down, "texelWidthOffset"), 0f);
        assertEquals(0.25f, uniform(down, "texelHeightOffset"), 0f);
    }
}
