/*
 * Drives the camera screen end to end under Robolectric and checks what it does by reading its
 * private fields through reflection. setUp registers two cameras and resets the persisted
 * AppConfig settings. Each test then opens the screen through the splash and plays the GL thread
 * itself: it calls the renderer's surface callbacks and pushes zero-filled NV21 frames through the
 * camera's preview callback. The helpers share the controller and camera fields that open() sets,
 * so device(), engine(), field() and view() work only after open() or start(). Main-looper time
 * passes only when idle() advances it. Background work is awaited with waitUntil, which also
 * sleeps in real time.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.effects.BlackCornerFilter;
import com.alterel.xcamera.effects.BlurCornerFilter;
import com.alterel.xcamera.effects.CameraController;
import com.alterel.xcamera.effects.GinghamFilter;
import com.alterel.xcamera.effects.beauty.SmallFaceFilter;
import com.alterel.xcamera.media.MediaTestCodec;
import com.alterel.xcamera.media.RecordParameter;
import com.alterel.xcamera.ui.emotion.panel.MappingPanel;
import com.alterel.xcamera.ui.ViewTests;
import com.alterel.xcamera.ui.widget.FilterRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The camera screen as the app's start opens it (the launcher's SplashActivity forwards to it),
 * on a device of two cameras (Robolectric's ShadowCamera), the test playing the GL thread: the
 * renderer gets its surface and the camera's preview frames come through its preview callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityCamera3Test {

    /**
     * Prefix that next() and the clip-editor assertion join to a simple screen name to get a fully
     * qualified class name in this package.
     */
    private static final String PACKAGE = "com.alterel.xcamera.ui.activity.";

    /**
     * The application of the current test; grant() grants permissions on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and kept so tests can drive the lifecycle, such as the pause and resume in the
     * filter test or the teardown in the splash test.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The open camera screen; every reflection helper reads its private fields, so it must be set
     * by open() first.
     */
    private Activity camera;

    @Before
    public void setUp() {
        // the device: a back camera with a torch and a front one, both taking focus areas, with
        // a preview size near the screen's shape and a 4:3 one
        for (int id = 0; id < 2; id++) {
            // The loop index doubles as the facing value: id 0 gets CAMERA_FACING_BACK (0) and id
            // 1 gets CAMERA_FACING_FRONT (1).
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            // Each camera is opened here only to set its parameters, then released so the screen
            // can open the same id later.
            Camera device = Camera.open(id);
            // One focus area is allowed, and the focus tap in the switch test expects exactly one.
            device.getParameters().set("max-num-focus-areas", 1);
            // Only the back camera lists a torch, so after switching to the front camera the light
            // setting is expected to hide.
            device.getParameters().set("flash-mode-values", id == 0 ? "off,torch" : "off");
            // These are the sizes the ratio loop expects: 720x480 for the initial and full-screen
            // preview, 640x480 for 4:3 and square. frame() sizes its buffer from whichever one is
            // current.
            device.getParameters().set("preview-size-values", "1920x1080,720x480,640x480,320x240");
            device.release();
        }
        // the settings store outlives each test's application
        AppConfig.setCameraId(0);
        // First run, with no loading page shown and no camera opened yet, so the first splash
        // forwards straight to the camera.
        AppConfig.setIsFirstOpenApp(true);
        AppConfig.setHasShowMainLoadingPage(false);
        AppConfig.setIsCameraOpenForLoadingPage(false);
        // No self-timer delay and no touch capture, so a shutter tap takes the photo at once and a
        // tap on the preview only focuses.
        AppConfig.setTakePhotoDelaySecond(0);
        AppConfig.setIsTakePhotoByTouch(false);
        // The lead and tip flags are set once here and never changed by the tests.
        AppConfig.setFirstShowFilterLead(true);
        AppConfig.setFirstShowCameraLead(true);
        AppConfig.setHasShowCaptureEmojiTip(true);
        AppConfig.setHasShowMakePicEmojiTip(true);
        // Zero beauty and face-shape levels, so the filter test can see its clicks raise them.
        AppConfig.setBeautifyLevel(0);
        AppConfig.setSmallFaceLevel(0);
        AppConfig.setAutoSave(false);
    }

    @Test
    public void splashForwardsToTheCameraAndShowsTheLoadingPageOnceWhenItsConditionsHold() throws Exception {
        // Without the permissions the camera would not open, and the loading-page condition
        // checked below would not be met.
        grant();
        Activity splash = splash();
        // On a first run the splash finishes at once; the intent it started opens the camera, and
        // a non-null device shows the camera opened.
        assertTrue(splash.isFinishing());
        open(shadowOf(splash).getNextStartedActivity());
        assertNotNull(device());
        // after a first run in which the camera opened: the loading page, once
        controller.pause().stop().destroy();
        splash = splash();
        // This time the splash stays open because it shows the loading page instead of forwarding.
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.loading_page_enter_btn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The loading page's button forwards with the auto-select flag, and the camera then opens
        // its sticker panel with "cat2" selected.
        assertTrue(next.getBooleanExtra("EXTRA_AUTO_SELECT_STICK", false));
        open(next);
        idle(500);
        assertEquals(View.VISIBLE, view(R.id.mainpage_tiezhi_tab_layout).getVisibility());
        assertEquals("cat2", ReflectionHelpers.<MappingPanel>getField(camera, "mappingPanel")
                .getSelectedItem().getKey());
        // A third launch finishes at once again, so the loading page is shown only once.
        assertTrue(splash().isFinishing());
    }

    @Test
    public void withoutPermissionsThePermissionScreenOpensAndWithThemThePreviewRuns() throws Exception {
        // Permissions were never granted here, so no camera is opened and the screen starts the
        // permission activity instead.
        open(shadowOf(splash()).getNextStartedActivity());
        assertNull(device());
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        // start() grants the permissions and opens a new screen, which starts nothing further and
        // runs its preview.
        start();
        assertNull(shadowOf(camera).getNextStartedActivity());
        // After start() pushed two frames, the engine's frame source reports a frame and the black
        // overlay is hidden.
        Object frames = ReflectionHelpers.getField(engine(), "source");
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(frames, "hasFrame"));
        assertEquals(View.GONE, view(R.id.black_overlay).getVisibility());
    }

    @Test
    public void shutterSelfTimerAndTouchCaptureTakeAPhotoThatTheEditorOpensOn() throws Exception {
        // Turned on only for this first capture and turned off again before the timer capture.
        AppConfig.setAutoSave(true);
        start();
        tap(view(R.id.button_capture));
        idle(300);
        final Fragment editor = editor();
        // The editor fragment is told it came from a camera capture (type 3), and the grabbed
        // frame is 320 wide, the same as the surface width start() gave.
        assertEquals(3, editor.getArguments().getInt("extra_from_type"));
        assertEquals(View.VISIBLE, view(R.id.pictureEditorFragment).getVisibility());
        assertEquals(320, PictureHolder.getFrameBitmap().getWidth());
        // auto-save: the editor saves the picture once it shows it (its renderer has a surface)
        GPUImageRenderer editorRenderer = ReflectionHelpers.getField(editor, "gpuImage");
        editorRenderer.onSurfaceCreated(null, null);
        editorRenderer.onSurfaceChanged(null, 320, 400);
        // Each round asks the editor's view to render again until the save sets savedPath, for up
        // to about 5 s.
        waitUntil(() -> {
            ((GPUImageView) view(R.id.gpuimage)).requestRender();
            return ReflectionHelpers.getField(editor, "savedPath") != null;
        });
        assertTrue(new File(ReflectionHelpers.<String>getField(editor, "savedPath")).length() > 0);
        AppConfig.setAutoSave(false);
        closeEditor();

        view(R.id.img_setting).performClick();
        // One click sets the self-timer to 3 seconds, as asserted.
        view(R.id.mainpage_setting_delay_iv).performClick();
        assertEquals(3, AppConfig.getTakePhotoDelaySecond());
        // the countdown's animation frames come with the clock, as on a device
        ShadowChoreographer.setPaused(true);
        tap(view(R.id.button_capture));
        // Straight after the tap the countdown shows 3.
        assertEquals("3", text(R.id.mainpage_delay_capture_number_tv));
        // A mode change pressed during the countdown is ignored: the caption bar stays hidden.
        view(R.id.mainpage_model_emoji).performClick();
        idle(2500);
        assertEquals("no mode change while counting down", View.GONE, view(R.id.mainpage_hottext_ll).getVisibility());
        // No editor after 2.5 s of looper time, but one by 3.5 s, which matches the 3-second
        // delay.
        assertNull(editor());
        idle(1000);
        assertNotNull(editor());
        ShadowChoreographer.setPaused(false);
        closeEditor();

        view(R.id.img_setting).performClick();
        // Two more clicks bring the delay back to 0, as asserted below. Touch capture is turned on
        // and the settings are closed.
        view(R.id.mainpage_setting_delay_iv).performClick();
        view(R.id.mainpage_setting_delay_iv).performClick();
        view(R.id.mainpage_setting_touch_iv).performClick();
        view(R.id.img_setting).performClick();
        idle(500);
        assertEquals(0, AppConfig.getTakePhotoDelaySecond());
        // With touch capture on, a tap on the preview takes the photo.
        tap(view(R.id.touch_view));
        idle(300);
        assertNotNull(editor());
    }

    @Test
    public void switchCameraFlashRatioFocusAndExposure() throws Exception {
        start();
        // The switch opens camera id 1, the front one, which lists no torch, so the light setting
        // hides.
        view(R.id.img_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, view(R.id.mainpage_setting_light_layout).getVisibility());
        // A frame from the front camera before the swipe, so its preview is running.
        frame();
        // A downward vertical swipe on the preview switches back to camera 0, whose light setting
        // shows again.
        swipe(160, 100, 160, 300);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, view(R.id.mainpage_setting_light_layout).getVisibility());

        // the light burns through the shot, which waits a second for it
        frame();
        view(R.id.img_setting).performClick();
        view(R.id.mainpage_setting_light).performClick();
        // The capture turns the torch on and holds the shot; after 1300 ms the editor is open and
        // the flash mode is back to off.
        tap(view(R.id.button_capture));
        assertEquals("torch", device().getParameters().getFlashMode());
        idle(1300);
        assertNotNull(editor());
        assertEquals("off", device().getParameters().getFlashMode());
        closeEditor();

        // ratio: 3:4, square below the top bar, full screen; each once the surface has its size,
        // the camera opened again at a preview of the shape when it needs another
        assertEquals(720, device().getParameters().getPreviewSize().width);
        GPUImageRenderer renderer = field("renderHandler");
        View surface = view(R.id.surfaceView);
        int[] previews = {640, 640, 720};
        // The heights the surface gets for each shape at width 320: 320*4/3 = 426 in integer
        // division for 3:4, 320 for square, and the display height for full screen.
        int[] heights = {320 * 4 / 3, 320, camera.getResources().getDisplayMetrics().heightPixels};
        for (int i = 0; i < 3; i++) {
            view(R.id.img_ratio).performClick();
            // A ratio click takes effect only once the surface reports its new size, as the tests'
            // onSurfaceChanged calls supply it.
            renderer.onSurfaceChanged(null, 320, heights[i]);
            // Runs what the size change posted, such as the reopened camera, before checking the
            // surface height and preview width.
            idle(0);
            assertEquals(heights[i], surface.getLayoutParams().height);
            assertEquals(previews[i], device().getParameters().getPreviewSize().width);
        }
        // A frame at the final preview size, so the tap below finds the preview running.
        frame();

        // a tap on the preview focuses there and shows the exposure bar, whose drag sets exposure
        tap(view(R.id.touch_view));
        idle(100);
        // The tap adds one focus area, matching the one that setUp allowed.
        assertEquals(1, device().getParameters().getFocusAreas().size());
        assertEquals(View.VISIBLE, view(R.id.focusImageView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.exposureView).getVisibility());
        // Dragging the exposure bar from y 100 up to y 40 raises the engine's exposure above zero.
        ViewTests.drag(view(R.id.exposureView), 40, 100, 40, 40);
        assertTrue(ReflectionHelpers.<Float>getField(engine(), "exposure") > 0);
    }

    @Test
    public void filterStripCategoriesSwipesBeautyFaceShapeAndCorners() throws Exception {
        start();
        view(R.id.button_filter).performClick();
        idle(300);
        assertEquals(View.VISIBLE, view(R.id.mainpage_bottom_layout).getVisibility());
        ViewGroup strip = (ViewGroup) view(R.id.mainpage_bottom_lvjing_container);
        // The strip holds one child per filter up to FilterRegistry.getArtEnd().
        assertEquals(FilterRegistry.getArtEnd(), strip.getChildCount());
        TextView food = (TextView) view(R.id.sub_bottom_tab_layout_food);
        food.performClick();
        // The selected category tab's text turns rgb(75, 214, 147).
        assertEquals(Color.rgb(75, 214, 147), food.getCurrentTextColor());

        strip.getChildAt(5).performClick();
        idle(100);
        assertEquals(FilterRegistry.getFilterInfo(5).name, text(R.id.filter_name));
        // A copy of the filter list as it stands after picking filter 5, kept to compare with the
        // list after the swipe.
        List<GPUImageFilter> picked = new ArrayList<>(filters());
        assertFalse(picked.isEmpty());
        // A leftward swipe on the preview moves to the next filter, 6, whose name shows; its
        // filter list no longer holds all of the earlier filters.
        swipe(300, 200, 60, 200);
        idle(600);
        assertEquals(FilterRegistry.getFilterInfo(6).name, text(R.id.filter_name));
        assertFalse(filters().containsAll(picked));

        view(R.id.main_bottom_tab_beautify).performClick();
        ((ViewGroup) ((ViewGroup) view(R.id.mainpage_bottom_meiyan_scroller)).getChildAt(3)).getChildAt(0).performClick();
        assertEquals(3, AppConfig.getBeautifyLevel());
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(engine(), "beautyLevel"));
        view(R.id.main_bottom_tab_mking).performClick();
        ((ViewGroup) view(R.id.mainpage_bottom_meixing_scroller)).getChildAt(2).performClick();
        assertEquals(2, AppConfig.getSmallFaceLevel());
        assertTrue(ReflectionHelpers.<SmallFaceFilter>getField(engine(), "smallFaceFilter").getStrength() > 0);

        view(R.id.main_bottom_tab_filter).performClick();
        view(R.id.mainpage_bottom_left_bar_black_corner).performClick();
        view(R.id.mainpage_bottom_left_bar_blur).performClick();
        // Lets the posted corner toast take its text before it is read.
        idle(0);
        assertEquals(camera.getString(R.string.open_blur_corner), text(R.id.black_corner_toast_tv));
        List<Class<?>> types = new ArrayList<>();
        for (GPUImageFilter filter : filters()) {
            types.add(filter.getClass());
        }
        assertTrue(types.contains(BlackCornerFilter.class));
        // With both corner effects on, the chain holds one BlackCornerFilter and two
        // BlurCornerFilter instances.
        assertEquals(2, Collections.frequency(types, BlurCornerFilter.class));

        // sent to the background, the engine lets go of its filters' textures; back, it reloads
        int dream = 0;
        // Found by name, so the test does not depend on the registry's order.
        while (!"Dream".equals(FilterRegistry.getFilterInfo(dream).name)) {
            dream++;
        }
        strip.getChildAt(dream).performClick();
        idle(100);
        GPUImageRenderer renderer = field("renderHandler");
        // One draw with the Dream filter applied, so its filters set up their textures before the
        // pause.
        renderer.onDrawFrame(null);
        GinghamFilter gingham = null;
        for (GPUImageFilter filter : filters()) {
            if (filter instanceof GinghamFilter) {
                gingham = (GinghamFilter) filter;
            }
        }
        // Once paused, the next draw leaves the GinghamFilter's curvesTexture at -1. After resume,
        // a draw sets it again.
        controller.pause();
        renderer.onDrawFrame(null);
        assertEquals(-1, gingham.curvesTexture);
        controller.resume();
        renderer.onDrawFrame(null);
        assertNotEquals(-1, gingham.curvesTexture);
    }

    @Test
    public void stickerPanelPutsAStickerOnThePreviewAndAHotTextBecomesTheCaption() throws Exception {
        start();
        view(R.id.button_mapping).performClick();
        idle(300);
        assertEquals(View.VISIBLE, view(R.id.mainpage_tiezhi_tab_layout).getVisibility());
        GridView grid = (GridView) view(R.id.mapping_panel_grid);
        // Clicking the first sticker puts a mapping filter into the engine.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNotNull(ReflectionHelpers.getField(engine(), "mappingFilter"));
        // Back closes the sticker panel, which hides after its 300 ms.
        camera.onBackPressed();
        idle(300);
        assertEquals(View.GONE, view(R.id.mainpage_tiezhi_tab_layout).getVisibility());

        // a swipe to the left on the mode strip: caption mode
        ViewTests.drag(view(R.id.mainpage_model_scroll), 150, 16, 50, 16);
        idle(100);
        assertEquals(View.VISIBLE, view(R.id.mainpage_hottext_ll).getVisibility());
        view(R.id.mainpage_hottext_btn).performClick();
        // The hot-text groups load in the background, so the test waits until the word list has
        // more than one row.
        waitUntil(() -> words() != null);
        ListView words = words();
        // Clicking the second word (index 1) puts "No way" into the caption input.
        words.performItemClick(words.getChildAt(1), 1, 1);
        assertEquals("No way", text(R.id.emotionText_input));
    }

    @Test
    public void longPressRecordsAClipForTheClipEditorAndATooShortOneShowsTheTip() throws Exception {
        MediaTestCodec.install();
        start();
        // animation frames come with the clock, so that preview frames come while recording runs
        ShadowChoreographer.setPaused(true);
        View shutter = view(R.id.button_capture);
        // The shutter is held past the long-press time, then 15 frames arrive 100 ms apart, 1.5 s
        // of looper time.
        long down = press(shutter);
        for (int i = 0; i < 15; i++) {
            frame();
            idle(100);
        }
        // the clip's length is taken from the wall clock
        Thread.sleep(1000);
        frame();
        // Releasing the shutter starts the clip editor, whose RecordParameter points at a file
        // that is not empty.
        release(shutter, down);
        idle(100);
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(PACKAGE + "EmotionEditorActivity", editor.getComponent().getClassName());
        RecordParameter clip = editor.getParcelableExtra("para_recordParameter");
        assertTrue(new File(clip.getPath()).length() > 0);

        // caption (GIF) mode takes a square preview: the camera opens again once the surface has it
        view(R.id.mainpage_model_emoji).performClick();
        idle(100);
        ReflectionHelpers.<GPUImageRenderer>getField(camera, "renderHandler").onSurfaceChanged(null, 200, 200);
        idle(0);
        frame();
        // A short hold in GIF mode lasts only about the long-press time plus 100 ms and gets two
        // frames. No activity starts, and the too-short tip shows instead.
        down = press(shutter);
        frame();
        idle(50);
        frame();
        release(shutter, down);
        idle(100);
        assertNull(shadowOf(camera).getNextStartedActivity());
        TextView tip = field("captureEmojiTipText");
        assertEquals(camera.getString(R.string.emoji_too_short_tip), tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    @Test
    public void gallerySettingsAndFeedbackOpenFromTheirButtonsAndBackLeaves() throws Exception {
        start();
        // The gallery is started with CAPTURE_MODE 0. next() consumes each started intent, so
        // every check sees only the latest start.
        view(R.id.button_gallery).performClick();
        assertEquals(0, next("ActivityGallery").getIntExtra("CAPTURE_MODE", -1));
        view(R.id.img_setting).performClick();
        view(R.id.mainpage_setting_setting_iv).performClick();
        next("ActivityPreference");
        view(R.id.mainpage_setting_feedback).performClick();
        next("FeedbackActivity");
        // With no panel or editor open, back finishes the screen.
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    // --- the app as the test drives it

    private Activity splash() throws Exception {
        // setup() brings the splash to resumed, where it either finishes and starts the camera or
        // shows the loading page.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Opens the camera screen with the intent the splash started. */
    private Activity open(Intent intent) throws Exception {
        // setup() brings the screen to resumed, and the controller is kept for later lifecycle
        // calls.
        controller = Robolectric.buildActivity(ActivityCamera3.class, intent).setup();
        camera = controller.get();
        // Runs the tasks that creating and resuming posted for the current time.
        idle(0);
        return camera;
    }

    /** Grants the permissions, opens the camera as the app starts it, and runs its preview. */
    private void start() throws Exception {
        grant();
        open(shadowOf(splash()).getNextStartedActivity());
        GPUImageRenderer renderer = field("renderHandler");
        // The surface is created and then sized 320x400; the tests' widths and heights, such as
        // the 320-wide captured frame, follow from this size.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 400);
        // Two frames and an idle, so the engine has a frame and the black overlay is hidden before
        // a test begins.
        frame();
        frame();
        idle(0);
    }

    private void grant() {
        // The three permissions granted here; the permission test skips this grant and expects the
        // permission screen instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** One preview frame (NV21) from the camera. */
    private void frame() {
        // An NV21 frame takes width*height*3/2 bytes: at 720x480 that is 345600 + 172800 = 518400
        // zero bytes.
        Camera.Size size = device().getParameters().getPreviewSize();
        shadowOf(device()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    private Fragment editor() {
        // The picture editor lives as a fragment in this container and is null while closed.
        return camera.getFragmentManager().findFragmentById(R.id.pictureEditorFragment);
    }

    /** Back on the editor closes it (the watermark step aside) and the preview comes back. */
    private void closeEditor() {
        // Back closes the editor after 1000 ms, and a frame then restarts the preview for the next
        // step.
        camera.onBackPressed();
        idle(1000);
        assertNull(editor());
        frame();
    }

    private Intent next(String screen) {
        // Consumes the next started intent. If nothing was started, getComponent on null throws
        // and the test fails.
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(PACKAGE + screen, intent.getComponent().getClassName());
        return intent;
    }

    /** The hot-text panel's word list, once its groups are loaded (in the background). */
    private ListView words() {
        ViewPager pager = (ViewPager) view(R.id.viewPager);
        // Null until the pager has an adapter with at least one page.
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        // instantiateItem returns the current page's object, whose listView field holds the words.
        ListView list = ReflectionHelpers.getField(pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem()), "listView");
        // More than one row is required because the caller clicks the row at index 1.
        return list.getChildCount() > 1 ? list : null;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of 10 ms of looper time plus 20 ms of real sleep, about 5 s of real
        // time, then a last check that fails with the message.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle(10);
            Thread.sleep(20);
        }
        assertTrue("waited 5 s", condition.call());
    }

    private Camera device() {
        // The camera as the screen's loader holds it, null while no camera is open, as the
        // permission test asserts.
        return ReflectionHelpers.callInstanceMethod(field("cameraLoader"), "getCamera");
    }

    private CameraController engine() {
        return field("cameraEngine");
    }

    private List<GPUImageFilter> filters() {
        return ReflectionHelpers.getField(engine(), "filters");
    }

    private <T> T field(String name) {
        return ReflectionHelpers.getField(camera, name);
    }

    private View view(int id) {
        return camera.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A swipe on the preview. */
    private void swipe(float x0, float y0, float x1, float y1) {
        // The swipe goes to the preview's touch view, and the looper then runs what the gesture
        // posted.
        ViewTests.drag(view(R.id.touch_view), x0, y0, x1, y1);
        idle(0);
    }

    /** Holds the view down past the long-press time; returns the down time. */
    private static long press(View view) {
        // The down time is taken from the uptime clock, which idle() advances.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The looper is advanced 50 ms past the long-press timeout so the long press fires while
        // the view is still held.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        return down;
    }

    private static void release(View view, long down) {
        // The up event shares the press's down time so the view reads both as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up are 50 ms apart in event time, with no looper time between them, so no long
        // press can fire.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs each task due by then;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
