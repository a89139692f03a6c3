/*
 * Drives CameraController, the filter group handed to the renderer, through its public setters and
 * an offscreen PixelBuffer. Spy filters record their init, size, draw and destroy calls in the
 * shared log. That lets the tests check both the chain order that currentFilters reports and the
 * moment each change reaches the GL side: changes are queued and only run on the next renderFrame.
 * Further tests cover capture with rotation, texture coordinates under rotation and mirroring, the
 * render listener used while encoding, small-face strengths, and camera preview frames across
 * stop, capture hold and resume.
 */
package com.alterel.xcamera.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.EGLContext;

import com.alterel.xcamera.effects.beauty.SmallFaceFilter;
import com.alterel.xcamera.mapping.filter.MappingFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.MatrixStack;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;

/** The filter group the camera and the editors hand to the renderer. */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    /**
     * Shared by every Spy and by the render listener below. JUnit builds a new test object for
     * each test, so each test starts with an empty list.
     */
    private final List<String> log = new ArrayList<>();

    /** A filter that writes down what the group does with it. */
    private class Spy extends GPUImageFilter {
        private final String name;

        Spy(String name) {
            this.name = name;
        }

        @Override
        public void onInit() {
            // The base class runs first so the filter is really set up; the log entry only marks
            // that the call happened and in which order.
            super.onInit();
            log.add(name + " init");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            log.add(name + " destroy");
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            log.add(name + " size " + width + "x" + height);
        }

        /**
         * Skips super and draws nothing, so a spy only records that the group asked it to draw.
         */
        @Override
        public void onDraw(int texture, FloatBuffer cube, FloatBuffer coords, MatrixStack mvp) {
            log.add(name + " draw");
        }
    }

    /** Puts the group in a renderer on an 8x4 offscreen surface, as the export does. */
    private static PixelBuffer onSurface(CameraController controller) {
        // 8x4 is not square, so the size entries and the rotated capture below show which way
        // width and height ended up.
        PixelBuffer surface = new PixelBuffer(8, 4);
        surface.setRenderer(new GPUImageRenderer(controller));
        return surface;
    }

    /**
     * Turns filters into their classes, for checking entries that the controller creates itself
     * and the test holds no reference to.
     */
    private static List<Class<?>> types(List<GPUImageFilter> filters) {
        List<Class<?>> types = new ArrayList<>();
        for (GPUImageFilter filter : filters) {
            types.add(filter.getClass());
        }
        return types;
    }

    @Test
    public void addsReplacesAndRemovesFiltersInChainOrder() {
        CameraController camera = new CameraController(CameraController.MODE_CAMERA);
        Spy look1 = new Spy("look1");
        Spy look2 = new Spy("look2");
        Spy corner = new Spy("corner");
        Spy sticker = new Spy("sticker");
        Spy special = new Spy("special");
        MappingFilter mapping = new MappingFilter(4);
        // The special filter is set first, yet it ends up last, so the chain order checked below
        // comes from the controller and not from the order of the calls.
        camera.setSpecialFilter(special);
        camera.setMappingFilter(mapping);
        camera.addStickerFilters(Arrays.<GPUImageFilter>asList(sticker));
        camera.addFilters(Arrays.<GPUImageFilter>asList(look1, look2));
        camera.addFilter(corner);
        camera.setSmallFaceLevel(2);
        camera.setBeautyLevel(3);
        camera.setExposure(0.2f);
        List<GPUImageFilter> chain = camera.currentFilters();
        // The camera mode puts a YuvFilter first, followed by two ShaderFilters and a
        // SmallFaceFilter that the level and exposure setters add. Only after those come the
        // looks, the corner filter, the stickers, the mapping filter and the special filter.
        assertEquals(Arrays.asList(YuvFilter.class, ShaderFilter.class, ShaderFilter.class,
                SmallFaceFilter.class), types(chain.subList(0, 4)));
        assertEquals(Arrays.<GPUImageFilter>asList(look1, look2, corner, sticker, mapping, special),
                chain.subList(4, 10));

        // a new look replaces the old one after the corner filter; the sticker's filters stay
        Spy look3 = new Spy("look3");
        // Removing by the same instances takes out only those looks. The new look still lands
        // ahead of the sticker, and the second mapping filter takes the first one's slot.
        camera.removeFilters(Arrays.<GPUImageFilter>asList(look1, look2));
        camera.addFilters(Arrays.<GPUImageFilter>asList(look3));
        MappingFilter mapping2 = new MappingFilter(4);
        camera.setMappingFilter(mapping2);
        camera.clearSpecialFilter();
        camera.removeFilter(corner);
        assertEquals(Arrays.<GPUImageFilter>asList(look3, sticker, mapping2), camera.currentFilters().subList(4, 7));

        camera.removeStickerFilters(Arrays.<GPUImageFilter>asList(sticker));
        camera.clearMappingFilter();
        camera.setSmallFaceLevel(0);
        camera.setBeautyLevel(0);
        camera.setExposure(0f);
        // With every optional part cleared and the levels and exposure at zero, no extra filters
        // are added, leaving the YuvFilter and the one remaining look.
        assertEquals(Arrays.asList(YuvFilter.class, Spy.class), types(camera.currentFilters()));
        // A controller built with mode 1 has no YuvFilter, so its chain is exactly the filters
        // added to it.
        CameraController editor = new CameraController(1);
        editor.addFilter(look3);
        assertEquals("no camera frame in the editor", Arrays.<GPUImageFilter>asList(look3), editor.currentFilters());
    }

    @Test
    public void changesReachTheChainOnTheGlThread() {
        CameraController editor = new CameraController(1);
        final int[] inits = new int[1];
        editor.setInitCallback(new CameraController.InitCallback() {
            @Override
            public void onInitFinish() {
                inits[0]++;
            }
        });
        // Setting the renderer already initialises the group, and that fires the callback once,
        // before any frame.
        PixelBuffer surface = onSurface(editor);
        assertEquals(1, inits[0]);
        Spy first = new Spy("first");
        editor.addFilter(first);
        editor.addFilter(new Spy("second"));
        assertTrue("nothing before a frame", log.isEmpty());
        // The frame first runs the queued additions in order, each filter initialised and sized to
        // 8x4, and only then draws the chain.
        surface.renderFrame();
        assertEquals(Arrays.asList("first init", "first size 8x4", "second init", "second size 8x4",
                "first draw", "second draw"), log);

        log.clear();
        // Removal is also queued: the next frame destroys the removed filter and then draws only
        // what remains.
        editor.removeFilter(first);
        surface.renderFrame();
        assertEquals(Arrays.asList("first destroy", "second draw"), log);

        log.clear();
        // An inactive group skips drawing. release then destroys each filter still in the chain,
        // which here is only the second one.
        editor.setActive(false);
        surface.renderFrame();
        assertTrue("an inactive group draws nothing", log.isEmpty());
        editor.release();
        assertEquals(Arrays.asList("second destroy"), log);
    }

    @Test
    public void captureHandsBackTheNextFrameTurned() {
        CameraController editor = new CameraController(1);
        PixelBuffer surface = onSurface(editor);
        final Bitmap[] captured = new Bitmap[2];
        editor.capture(new CameraController.CaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap, Bitmap thumbnail) {
                captured[0] = bitmap;
                captured[1] = thumbnail;
            }

            @Override
            public int getRotation() {
                return 90;
            }
        });
        // Capture waits for a rendered frame, so nothing is delivered by the call itself.
        assertNull(captured[0]);
        surface.renderFrame();
        // The callback's rotation of 90 turns the 8x4 frame, so the bitmap comes back 4 wide and 8
        // high, and the thumbnail keeps that turned aspect at 1x2.
        assertEquals(4, captured[0].getWidth());
        assertEquals(8, captured[0].getHeight());
        assertEquals(1, captured[1].getWidth());
        assertEquals(2, captured[1].getHeight());

        // a capture ended before the next frame is not made
        captured[0] = null;
        editor.capture(new CameraController.CaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap, Bitmap thumbnail) {
                captured[0] = bitmap;
            }

            @Override
            public int getRotation() {
                return 0;
            }
        });
        // finishCapture before the next frame drops the pending request, so that frame never calls
        // the callback.
        editor.finishCapture();
        surface.renderFrame();
        assertNull(captured[0]);
    }

    @Test
    public void firstFilterReadsTheImageTurnedAndFlipped() {
        CameraController export = new CameraController(1);
        final float[] coords = new float[8];
        export.addFilter(new GPUImageFilter() {
            @Override
            public void onDraw(int texture, FloatBuffer cube, FloatBuffer textureCoords, MatrixStack mvp) {
                // Copies the coordinates the first filter receives, then rewinds the buffer so any
                // later reader still starts at its beginning.
                textureCoords.get(coords).position(0);
            }
        });
        PixelBuffer surface = onSurface(export);
        // Set after the renderer is attached; it takes effect on the next frame.
        export.setRotation(Rotation.ROTATION_90, false, false);
        surface.renderFrame();
        assertArrayEquals(new float[] {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f}, coords, 0f);
        export.setMirrored(true);
        // Compared with GPUImage's unrotated coordinates (0,1, 1,1, 0,0, 1,0), only the y values
        // are swapped here, so the mirror and the horizontal flip undo each other and the vertical
        // flip remains.
        export.setRotation(Rotation.NORMAL, true, true);
        surface.renderFrame();
        assertArrayEquals("mirrored and flipped both ways cancel across", new float[] {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f},
                coords, 0f);
    }

    @Test
    public void renderListenerGetsEachFrameUntilEncodingStops() {
        CameraController export = new CameraController(3);
        PixelBuffer surface = onSurface(export);
        // The listener hears the render context once, on the first frame, and then gets each
        // frame. After stopEncoding, the next frame reports release and no further frame.
        export.setRenderListener(new GPUImageRenderer.RenderListener() {
            @Override
            public void onRenderStart(EGLContext context) {
                log.add("context");
            }

            @Override
            public void onFrameRendered(int texture, FloatBuffer cube, FloatBuffer coords, MatrixStack mvp) {
                log.add("frame");
            }

            @Override
            public void onRenderStop() {
                log.add("release");
            }
        });
        surface.renderFrame();
        surface.renderFrame();
        export.stopEncoding();
        surface.renderFrame();
        assertEquals(Arrays.asList("context", "frame", "frame", "release"), log);
    }

    @Test
    public void smallFaceLevelsMapToStrengths() {
        CameraController camera = new CameraController(1);
        float[] strengths = new float[5];
        for (int level = 0; level < 5; level++) {
            // strengths[level] stays -1 unless a SmallFaceFilter is in the chain, so -1 marks a
            // level that adds none.
            camera.setSmallFaceLevel(level);
            strengths[level] = -1f;
            for (GPUImageFilter filter : camera.currentFilters()) {
                if (filter instanceof SmallFaceFilter) {
                    strengths[level] = ((SmallFaceFilter) filter).getStrength();
                }
            }
        }
        // Levels 1 to 3 step by 0.4 each, while level 4 adds no filter, just as level 0 does.
        assertArrayEquals("off, 0.4, 0.8, 1.2, off", new float[] {-1f, 0.4f, 0.8f, 1.2f, -1f},
                strengths, 1e-6f);
    }

    @Test
    public void cameraFramesAreDrawnOnceSizedAndHeldForCapture() {
        CameraController camera = new CameraController(CameraController.MODE_CAMERA);
        final int[] stops = new int[1];
        camera.setCallback(new CameraEventSource.CameraEventCallback() {
            @Override
            public void onCameraStopped() {
                stops[0]++;
            }
        });
        camera.addFilter(new Spy("look"));
        PixelBuffer surface = onSurface(camera);
        byte[] frame = new byte[12];
        // This first frame only runs the queued add, which initialises and sizes the look.
        surface.renderFrame();
        // A 4x2 NV21 frame takes 4*2 bytes of Y plus half that of UV, 8 + 4 = 12 bytes.
        camera.onPreviewFrame(frame, 4, 2);
        surface.renderFrame();
        assertEquals("no frame yet: its size is set up on this draw",
                Arrays.asList("look init", "look size 8x4"), log);
        // A second frame of the same size is drawn, so the look draws once.
        camera.onPreviewFrame(frame, 4, 2);
        surface.renderFrame();
        assertEquals(Arrays.asList("look draw"), log.subList(2, 3));

        log.clear();
        // stop tells the callback at once, and later frames draw nothing. prepareCapture then
        // holds new preview frames too, until resumePreview lets the next one through to the
        // chain.
        camera.stop();
        assertEquals(1, stops[0]);
        surface.renderFrame();
        camera.prepareCapture();
        camera.onPreviewFrame(frame, 4, 2);
        surface.renderFrame();
        assertTrue("stopped, then held for the capture", log.isEmpty());
        camera.resumePreview();
        camera.onPreviewFrame(frame, 4, 2);
        surface.renderFrame();
        assertEquals(Arrays.asList("look draw"), log);

        // The third argument is the orientation that getCameraOrientation reports back.
        camera.onInputSizeChanged(4, 2, 90);
        assertEquals(90, camera.getCameraOrientation());
    }
}
