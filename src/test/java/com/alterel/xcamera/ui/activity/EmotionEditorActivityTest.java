/*
 * Drives the clip editor under Robolectric with native graphics while the test plays the
 * platform's media side. setUp installs a test codec, lets ShadowMediaPlayer treat any existing
 * file as a 300 ms clip, records each player created, and starts a thread that registers frames
 * for every .mp4 that appears under cache/record. Each test makes a clip and opens the editor from
 * the intent launch() captures. It then clicks and presses back while await() advances the main
 * looper and syncSurfaces() fires surface callbacks. Results are read from players, files in
 * cache/temp and DCIM/Camera, content resolver inserts, broadcasts and started intents.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AppStart;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.media.MediaTestCodec;
import com.alterel.xcamera.media.RecordParameter;
import com.alterel.xcamera.share.MediaRepository;
import com.alterel.xcamera.ui.view.WatermarkView;
import com.alterel.xcamera.util.DimenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The clip editor, opened as the camera opens it after a clip is recorded. The platform's part is
 * played here: it plays any clip file for 300 ms, reads the frames a test registers for a clip, and
 * creates an editor surface when it is shown and drops it when it is hidden or the editor is away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmotionEditorActivityTest {

    /**
     * One colour per frame, 100 ms apart, so every registered clip lasts 300 ms and has three
     * frames; the GIF checks count "3 frames" from this.
     */
    private static final int[] FRAMES = {Color.RED, Color.GREEN, Color.BLUE};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every player created during the test, in creation order; playing() scans it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The views whose surface has been reported as created; syncSurfaces uses it to choose between
     * create and destroy callbacks.
     */
    private final Set<SurfaceView> surfaces = new HashSet<>();
    /**
     * Concurrent because the watcher thread adds to it while the test thread reads it.
     */
    private final Set<File> exports = ConcurrentHashMap.newKeySet();
    /**
     * JUnit makes a new test instance for each test, so each test gets its own watcher thread,
     * started once in setUp.
     */
    private final Thread exportWatcher = new Thread(this::watchExports);
    /**
     * Set by open(). syncSurfaces and the view helpers dereference it, so await is only called
     * after open.
     */
    private EmotionEditorActivity editor;

    @Before
    public void setUp() {
        MediaTestCodec.install();
        // Reads the private dataSource path out of Robolectric's DataSource. An existing file gets
        // a 300 ms duration with no preparation delay; any other path gets no media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new File((String) ReflectionHelpers.getField(source,
                "dataSource")).isFile() ? new ShadowMediaPlayer.MediaInfo(300, 0) : null);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Settings persist between tests, so they are reset before each test as well as after.
        resetSettings();
        exportWatcher.start();
    }

    @After
    public void tearDown() {
        // The watcher stops at its next interrupted check or inside its sleep.
        exportWatcher.interrupt();
        resetSettings();
    }

    /** The settings outlive a test: the ones the editor changes go back to how they ship. */
    private static void resetSettings() {
        AppConfig.setTakePhotoWithWaterMark(true);
        AppConfig.setHasSaveShare(false);
        AppConfig.setHasClickHotTextIcon(false);
        AppConfig.setHasShowEditpageHottextTip(false);
    }

    /** A recorded clip file whose frames the platform reads: one frame every 100 ms. */
    private String clip(String name) throws IOException {
        // The file stays empty, since only the registered metadata and frames are read for it;
        // createNewFile does nothing if the file exists.
        File file = new File(context.getCacheDir(), name);
        file.createNewFile();
        register(file);
        return file.getPath();
    }

    private static void register(File clip) {
        // The duration string is in milliseconds: three frames times 100 gives "300".
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(FRAMES.length * 100));
        for (int i = 0; i < FRAMES.length; i++) {
            // 64 by 48 matches the width and height passed in RecordParameter by launch().
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(FRAMES[i]);
            // Frame times are in microseconds, so the frames sit at 0, 100 and 200 ms.
            ShadowMediaMetadataRetriever.addFrame(clip.getPath(), i * 100_000L, frame);
        }
    }

    /** What the camera starts the editor with once it has recorded the clip. */
    private static Intent launch(String path) {
        // A bare Activity calls launch, so the intent it starts is captured and returned instead
        // of the editor being started.
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        EmotionEditorActivity.launch(camera, new RecordParameter(64, 48, 0, null, null, path), 0, "", 1,
                "#FFFFFF", "");
        return shadowOf(camera).getNextStartedActivity();
    }

    private EmotionEditorActivity open(String path) throws Exception {
        // AppStart.run returns the started activities; the editor is the first.
        editor = (EmotionEditorActivity) AppStart.run(launch(path)).get(0);
        return editor;
    }

    /** Gives each clip the editor exports, once its file is there, frames as the platform reads them. */
    private void watchExports() {
        // The directory the editor exports captioned clips into, under the cache.
        File dir = new File(context.getCacheDir(), "record");
        while (!Thread.interrupted()) {
            for (File record : files(dir, ".mp4")) {
                // add is false for a file already seen, so each export is registered once, even
                // after it is deleted.
                if (exports.add(record)) {
                    register(record);
                }
            }
            try {
                // Polls every millisecond. An interrupt during the sleep ends the thread; one
                // outside it is seen by Thread.interrupted() on the next loop.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Lets time pass until the condition holds, the surfaces following their views. Little play
     * time passes at a step: Robolectric's player doubles its pending events at each turn of a
     * looping clip.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 10 ms looper time plus 10 ms real sleep, about three seconds of each,
        // before failing. The real sleep lets the editor's background threads make progress.
        for (int i = 0; i < 300; i++) {
            // Syncing before the check gives a view that the last idle made visible its surface
            // before the condition is tested.
            syncSurfaces();
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private void syncSurfaces() {
        for (int id : new int[] {R.id.emotionMediaSurface, R.id.emotionMediaSurfaceReverse}) {
            SurfaceView view = editor.findViewById(id);
            SurfaceHolder holder = view.getHolder();
            // A surface exists only while its view is visible and the editor is resumed, so
            // pausing destroys both surfaces and resuming creates them again.
            boolean shown = view.getVisibility() == View.VISIBLE && editor.isActivityResumed();
            // Iterates a copy because a callback may add or remove callbacks on the holder while
            // it runs.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                if (shown && !surfaces.contains(view)) {
                    callback.surfaceCreated(holder);
                    // Each created surface is reported as 304 by 304 pixels.
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 304, 304);
                } else if (!shown && surfaces.contains(view)) {
                    callback.surfaceDestroyed(holder);
                }
            }
            if (shown) {
                surfaces.add(view);
            } else {
                surfaces.remove(view);
            }
        }
    }

    /** The clip now playing, or null. */
    private String playing() {
        for (MediaPlayer player : players) {
            // Only a started, looping player counts as playing; the first such player in creation
            // order wins.
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && player.isLooping()) {
                return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
            }
        }
        return null;
    }

    private float speed() {
        // Reads the private speed field of the editor's playerForward object.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "playerForward"), "speed");
    }

    private Instrumentation instrumentation() {
        // The activity's private Instrumentation, used to drive pause, resume and destroy
        // directly.
        return ReflectionHelpers.getField(editor, "mInstrumentation");
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return editor.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String tip() {
        return ((TextView) editor.findViewById(R.id.emotion_top_tip_tv)).getText().toString();
    }

    private EditText caption() {
        return editor.findViewById(R.id.emotionInputText);
    }

    private static File[] files(File dir, String suffix) {
        // listFiles returns null when the directory does not exist yet; this is turned into an
        // empty array so callers can count and loop.
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    private static File[] gifs() {
        // Saved GIFs are looked for in DCIM/Camera on external storage.
        return files(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), ".gif");
    }

    /** The GIF's size, frame count and the first frame's delay (centiseconds). */
    private static String describe(File gif) throws IOException {
        // Reads the first frame's GraphicControlExtension from the standard GIF image metadata
        // tree. For example, "240x240 3 frames of 5" means 240 pixels square, three frames, 50 ms
        // each.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            String delay = ((javax.imageio.metadata.IIOMetadataNode) reader.getImageMetadata(0)
                    .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension")
                    .item(0).getAttributes().getNamedItem("delayTime").getNodeValue();
            // getNumImages(true) scans the whole stream to count the frames.
            return reader.getWidth(0) + "x" + reader.getHeight(0) + " " + reader.getNumImages(true)
                    + " frames of " + delay;
        }
    }

    /** The gallery record the editor inserted for the GIF, checked against the file. */
    private void assertInGallery(File gif) {
        // Only the first insert is checked; each test calls this after exactly one save.
        ShadowContentResolver.InsertStatement insert = shadowOf(context.getContentResolver()).getInsertStatements().get(0);
        assertEquals("content://media/external/images/media", insert.getUri().toString());
        ContentValues values = insert.getContentValues();
        assertEquals(gif.getName() + " image/gif", values.getAsString(MediaStore.Images.Media.TITLE) + " "
                + values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The first broadcast must be the media scanner request for the same file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(gif), scan.getData());
    }

    private void assertResult(String text, String color) {
        // The editor must be finishing, with RESULT_CODE and the caption and its colour as extras.
        assertTrue(editor.isFinishing());
        assertEquals(EmotionEditorActivity.RESULT_CODE, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(text + " " + color, result.getCharSequenceExtra("para_gif_text") + " "
                + result.getStringExtra("para_text_color"));
    }

    @Test
    public void playsTheClipInALoopForwardOrReversedAtThreeSpeeds() throws Exception {
        String clip = clip("clip.mp4");
        open(clip);
        // Waits until the clip is started and looping.
        await(() -> clip.equals(playing()));
        // A further second is well past the 300 ms clip, so the same clip still playing shows the
        // loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(clip, playing());

        float[] speeds = new float[3];
        // Clicked in the order low, fast, normal, which gives 0.5, 2.0 and 1.0.
        int[] buttons = {R.id.emotionSpeedLow, R.id.emotionSpeedFast, R.id.emotionSpeedNormal};
        for (int i = 0; i < 3; i++) {
            click(buttons[i]);
            speeds[i] = speed();
        }
        assertEquals("[0.5, 2.0, 1.0]", java.util.Arrays.toString(speeds));

        // the reversed clip is made once, behind the loading screen, and played instead
        click(R.id.emotion_reverse_play);
        // The loading screen is shown at once, before the reversed clip exists.
        assertTrue(shown(R.id.emotion_loading_layout));
        File temp = new File(context.getCacheDir(), "temp");
        await(() -> files(temp, ".mp4").length == 1 && files(temp, ".mp4")[0].getPath().equals(playing()));
        assertFalse(shown(R.id.emotion_loading_layout));
        assertFalse(shown(R.id.emotionMediaSurface));
        // one sample a frame, the frames last first
        assertEquals(FRAMES.length, files(temp, ".mp4")[0].length());
        // Toggles back to the forward clip.
        click(R.id.emotion_reverse_play);
        await(() -> clip.equals(playing()));
        // A second switch to reverse shows no loading screen and leaves one file in cache/temp, so
        // the reversed clip is reused rather than made again.
        click(R.id.emotion_reverse_play);
        assertFalse(shown(R.id.emotion_loading_layout));
        await(() -> !clip.equals(playing()) && playing() != null);
        assertEquals(1, files(temp, ".mp4").length);

        // the reversed clip goes with the editor
        instrumentation().callActivityOnDestroy(editor);
        assertEquals(0, files(temp, ".mp4").length);
    }

    @Test
    public void captionTypedOrPickedItsColourAndTheWatermarkShowOverTheClip() throws Exception {
        open(clip("clip.mp4"));
        await(() -> playing() != null);
        WatermarkView watermark = editor.findViewById(R.id.watermark);
        // resetSettings turned the watermark setting on, so the watermark shows with watermark_1.
        assertTrue(watermark.isWatermarkVisible());
        assertEquals(R.drawable.watermark_1, watermark.getMarkResId());

        click(R.id.emotion_hottext_iv);
        assertTrue(shown(R.id.emotion_text_container) && shown(R.id.mask) && shown(R.id.emotion_color_picker));
        // A one-slot array lets the lambda store the list it finds.
        ListView[] words = new ListView[1];
        // Waits until a shown list inside the text panel has more than one item laid out.
        await(() -> (words[0] = findList(editor.findViewById(R.id.emotion_text_container))) != null
                && words[0].getChildCount() > 1);
        // Picking position 1 puts "No way" into the caption.
        words[0].performItemClick(words[0].getChildAt(1), 1, 1);
        assertEquals("No way", caption().getText().toString());

        View strip = editor.findViewById(R.id.color_picker_line);
        // A move 28 dp down the colour strip picks the colour the next line checks.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, DimenUtils.dpToPx(28f), 0));
        assertEquals(Color.parseColor("#0093A2"), caption().getCurrentTextColor());
        // Typing replaces the picked words but keeps the picked colour, as the result check shows.
        caption().setText("Hi there");

        // the watermark panel offers none in its place
        click(R.id.iv_decorate_watermark);
        await(() -> shown(R.id.rl_watermark_controller) && editor.findViewById(R.id.watermark_items) != null);
        ((ViewGroup) editor.findViewById(R.id.watermark_items)).getChildAt(0).performClick();
        assertFalse(watermark.isWatermarkVisible());

        // Back closes the watermark panel, then the text panel, and the third press finishes the
        // editor with the caption and colour.
        editor.onBackPressed();
        await(() -> !shown(R.id.rl_watermark_controller));
        editor.onBackPressed();
        await(() -> !shown(R.id.emotion_text_container));
        editor.onBackPressed();
        assertResult("Hi there", "#0093A2");
    }

    /**
     * Searches depth-first and returns the first ListView that is shown, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void saveWithoutCaptionOrWatermarkEncodesTheClipStraightIntoAGif() throws Exception {
        // With no watermark and no caption, the save skips the export step.
        AppConfig.setTakePhotoWithWaterMark(false);
        open(clip("clip.mp4"));
        await(() -> playing() != null);
        // At double speed each 100 ms frame lasts 50 ms, which is the delay of 5 centiseconds
        // checked below.
        click(R.id.emotionSpeedFast);
        click(R.id.iv_save);
        await(() -> tip().equals("Emoji saved to the gallery"));
        assertEquals(1, gifs().length);
        assertEquals("240x240 3 frames of 5", describe(gifs()[0]));
        // No clip appeared under cache/record, so nothing was exported first.
        assertTrue(exports.isEmpty());
        assertInGallery(gifs()[0]);
        // Closing returns an empty caption and the "#FFFFFF" colour launch() passed in.
        click(R.id.iv_close);
        assertResult("", "#FFFFFF");
    }

    @Test
    public void saveWithACaptionExportsTheClipWithItsOverlaysThenEncodes() throws Exception {
        open(clip("clip.mp4"));
        await(() -> playing() != null);
        caption().setText("Hi");
        click(R.id.iv_save);
        // The saving tip shows at once, while the save runs in the background.
        assertTrue(tip().startsWith("Saving"));
        await(() -> tip().equals("Emoji saved to the gallery"));
        assertEquals(1, exports.size());
        // the exported clip gave the GIF its frames and was let go
        assertFalse(exports.iterator().next().exists());
        // At normal speed each frame lasts 100 ms, which is 10 centiseconds.
        assertEquals("240x240 3 frames of 10", describe(gifs()[0]));
        assertInGallery(gifs()[0]);
        editor.onBackPressed();
        assertResult("Hi", "#FFFFFF");
    }

    /**
     * Opens the share dialog and clicks the item whose position in MediaRepository's list has the
     * wanted platformId, then waits for the intent the editor starts.
     */
    private Intent shareTo(int target) throws InterruptedException {
        click(R.id.emotionShareBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<MediaRepository.MediaItem> items = MediaRepository.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).platformId == target) {
                ((ViewGroup) dialog.findViewById(R.id.image_picker_items)).getChildAt(i).performClick();
            }
        }
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void shareFiresThePickedTargetsIntentWithTheGuideWhereShown() throws Exception {
        // Registers a launcher activity and package info for the package, so the package manager
        // resolves its main intent.
        installApp("com.sina.weibo");
        AppConfig.setTakePhotoWithWaterMark(false);
        open(clip("clip.mp4"));
        await(() -> playing() != null);

        // Target 3 sends the GIF with ACTION_SEND to a fixed package, after making the one GIF.
        Intent send = shareTo(3);
        assertEquals(Intent.ACTION_SEND + " com.tencent.mm", send.getAction() + " " + send.getPackage());
        assertEquals(1, gifs().length);
        assertEquals(Uri.parse("file://" + gifs()[0].getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the microblog app is opened, then its guide once; nothing changed, so the GIF is reused
        Intent launch = shareTo(2);
        assertEquals("com.sina.weibo", launch.getComponent().getPackageName());
        Intent[] guide = new Intent[1];
        await(() -> (guide[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(GuideShareActivity.class.getName() + " 4", guide[0].getComponent().getClassName() + " "
                + guide[0].getIntExtra("guide_type", 0));
        // A further second starts no second guide, and the GIF count stays at one because nothing
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, gifs().length);
        // another speed makes another GIF
        click(R.id.emotionSpeedFast);
        shareTo(3);
        assertEquals(2, gifs().length);
        // More (the fourth target) offers the GIF to any app
        click(R.id.emotionShareBtn);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.image_picker_items)).getChildAt(3).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());
        // a save that follows only saves
        caption().setText("Hi");
        click(R.id.iv_save);
        await(() -> tip().equals("Emoji saved to the gallery"));
        assertNull(shadowOf(editor).getNextStartedActivity());
        // the system chooser is offered the GIF as an image
        editor.shareFile(gifs()[0].getPath());
        Intent image = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", image.getType());
    }

    /**
     * Gives the package a launcher activity and installs it.
     */
    private void installApp(String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(main, info);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(pkg);
    }

    @Test
    public void saveThatEndsWhileTheEditorIsAwayIsShownWhenItComesBack() throws Exception {
        open(clip("clip.mp4"));
        await(() -> playing() != null);
        caption().setText("Hi");
        click(R.id.emotionSpeedFast);
        click(R.id.iv_save);
        // Pausing right after the save also destroys the surfaces on the next sync, since the
        // editor is no longer resumed.
        instrumentation().callActivityOnPause(editor);
        // Waits until the GIF is written and the exported clip has been made and deleted.
        await(() -> gifs().length == 1 && !exports.isEmpty() && !exports.iterator().next().exists());
        assertEquals("240x240 3 frames of 5", describe(gifs()[0]));
        // Even 300 ms later, while paused, the tip still reads "Saving" and no gallery insert has
        // been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(tip().startsWith("Saving"));
        assertTrue(shadowOf(context.getContentResolver()).getInsertStatements().isEmpty());
        // On resume the save completes: the tip, the gallery record and the save button all show
        // it.
        instrumentation().callActivityOnResume(editor);
        await(() -> tip().equals("Emoji saved to the gallery"));
        assertInGallery(gifs()[0]);
        assertTrue(editor.findViewById(R.id.iv_save).isEnabled());
    }

    @Test
    public void missingOrNonMp4ClipFinishesAtOnce() throws Exception {
        // Two cases: a path to no file, and an existing file that does not end in .mp4. create()
        // alone must leave the editor finishing.
        for (String path : new String[] {new File(context.getCacheDir(), "gone.mp4").getPath(), clip("clip.gif")}) {
            assertTrue(Robolectric.buildActivity(EmotionEditorActivity.class, launch(path)).create().get().isFinishing());
        }
    }

    @Test
    public void exportThatCannotReadTheClipShowsTheFailure() throws Exception {
        String clip = clip("clip.mp4");
        open(clip);
        await(() -> playing() != null);
        // From now on a player given this clip throws on setDataSource, so the export cannot read
        // it, while the preview keeps the player it already opened.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(clip),
                new IOException("unreadable"));
        caption().setText("Hi");
        click(R.id.iv_save);
        // it fails while the editor is away, and is told when it comes back
        instrumentation().callActivityOnPause(editor);
        // Waits for the editor's exporter thread to end while the editor is paused.
        await(() -> !((Thread) ReflectionHelpers.getField(editor, "videoExporter")).isAlive());
        instrumentation().callActivityOnResume(editor);
        await(() -> tip().equals("The emoji could not be saved"));
        assertEquals(0, gifs().length);
        // After the failure, save and the caption can be used again.
        assertTrue(editor.findViewById(R.id.iv_save).isEnabled() && caption().isEnabled());
    }
}
