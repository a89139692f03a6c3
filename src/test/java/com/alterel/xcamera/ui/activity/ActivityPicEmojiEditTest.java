/*
 * Drives the emoji editor through Robolectric on JPEGs the test writes into the camera folder,
 * checking the preview bitmap, crop, caption, sticker, effect, watermark, GIF saving, sharing and
 * back handling. Private state is read through the reflective field helper. save clicks a trigger,
 * finds the running FilterPipelineThread, copies its overlay and, through registerClip, gives
 * ShadowMediaMetadataRetriever one frame per handed picture, then waits for the success or failure
 * tip. setUp installs MediaTestCodec before each test; tearDown stops the preview renderer and
 * resets AppConfig flags.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AppStart;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.media.MediaTestCodec;
import com.alterel.xcamera.share.MediaRepository;
import com.alterel.xcamera.ui.FilterPipelineThread;
import com.alterel.xcamera.ui.model.GalleryPicture;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.view.WatermarkView;
import com.alterel.xcamera.ui.widget.SpecialEffects;
import com.alterel.xcamera.util.PreviewRenderer;
import com.alterel.xcamera.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The emoji editor, opened as the gallery opens it on pictures the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPicEmojiEditTest {

    /**
     * Three colours far apart in every channel, so near's tolerance of under 24 per channel never
     * confuses them even after JPEG loss.
     */
    private static final int RED = Color.rgb(200, 40, 40);
    private static final int GREEN = Color.rgb(40, 200, 40);
    private static final int BLUE = Color.rgb(40, 40, 200);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open and read by tearDown, so the last opened editor's preview renderer is the one
     * stopped.
     */
    private ActivityPicEmojiEdit editor;
    /** The save pipeline of the last save, and a copy of the caption it was handed. */
    private FilterPipelineThread pipeline;
    /**
     * A copy taken when the pipeline is found, null if the pipeline had no overlay bitmap, so
     * later changes to the pipeline's bitmap do not affect the assertions.
     */
    private Bitmap caption;

    @Before
    public void setUp() {
        MediaTestCodec.install();
    }

    /**
     * The settings store outlives each test's application: the flags the editor set go back. The
     * preview's play, which only leaving the screen ends, is stopped.
     */
    @After
    public void tearDown() throws Exception {
        // Both checks let a test that opened no editor, or one whose renderer was never made, go
        // straight to resetting the flags.
        if (editor != null && field(editor, "previewRenderer") != null) {
            ((PreviewRenderer) field(editor, "previewRenderer")).stop();
        }
        AppConfig.setHasSaveShare(false);
        AppConfig.setHasClickHotTextIcon(false);
        AppConfig.setIsFirstEnterPicEmojiEditPage(true);
    }

    /** Writes a JPEG in the camera folder: its left half in one colour, its right half in another. */
    private static String picture(String name, int width, int height, int left, int right) throws IOException {
        // The file goes under DCIM/Camera in external storage, and mkdirs creates the folders on
        // first use.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap takes the right colour first; the clip then limits drawColor to x from
        // 0 to width / 2, so for 800 wide the left colour covers x 0 to 399 and the right colour
        // 400 to 799.
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, which is why the tests compare colours with near rather than
            // equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private void open(String... paths) throws Exception {
        editor = (ActivityPicEmojiEdit) AppStart.run(intent(paths)).get(0);
    }

    /**
     * Exactly one path goes as a single picture with extra_from_type 2; every other count, zero
     * included, becomes a burst list of GalleryPicture objects carrying only their path.
     */
    private Intent intent(String... paths) {
        Intent intent = new Intent(context, ActivityPicEmojiEdit.class)
                .putExtra("extra_picture_info", new PictureExtras());
        if (paths.length == 1) {
            intent.putExtra("extra_picture_path", paths[0]).putExtra("extra_from_type", 2);
        } else {
            ArrayList<GalleryPicture> burst = new ArrayList<>();
            for (String path : paths) {
                GalleryPicture picture = new GalleryPicture();
                picture.path = path;
                burst.add(picture);
            }
            intent.putExtra("EXTRA_IS_MULTI_PIC_EMOJI", true).putParcelableArrayListExtra("EXTRA_PICTURE_LIST", burst);
        }
        return intent;
    }

    /** The picture the preview's renderer holds now. */
    private Bitmap preview() throws Exception {
        // Two reflective steps: the editor's renderer field, then that object's image field.
        return field(field(editor, "renderer"), "image");
    }

    private void click(int id) {
        click(editor.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // Each click idles one simulated second so posted UI work settles before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds, each idling 50 ms of looper time and sleeping 20 ms of real time so
        // background threads can move; the last check fails with "waited too long".
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("waited too long", condition.call());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so a private field declared in
        // a parent is found, and the first class declaring the name wins; the unchecked cast only
        // fails where the caller uses the value.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    /** Opens the crop panel, drags the picture right by dx under the frame and taps Done. */
    private void crop(int dx) {
        click(R.id.pic_emoji_clipping_iv);
        View root = editor.getWindow().getDecorView();
        // One full draw of the window before the touches, as in idle in the picker test.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        View crop = editor.findViewById(R.id.clip_crop_view);
        // A press at (150, 200) and a horizontal move by dx; with dx 0 the frame stays where it
        // was.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 200, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150 + dx, 200, 0));
        click(R.id.clip_done);
    }

    private String tip() {
        return ((TextView) editor.findViewById(R.id.pic_emoji_top_tip_tv)).getText().toString();
    }

    /**
     * Taps the view that saves and waits for the result. When the save pipeline has started, its
     * clip is given, as the platform would read it back, one frame (100 ms) of each picture that
     * the pipeline was handed; GL draws nothing here, so the clip's own frames are blank.
     */
    private File save(View trigger) throws Exception {
        // Cleared so state from an earlier save is not taken for this one.
        pipeline = null;
        caption = null;
        final String success = context.getString(R.string.saving_emoji_to_gallery_success);
        final String failure = context.getString(R.string.emoji_save_failed);
        trigger.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Once a pipeline is kept it is not looked up again; registerClip sets it back to
                // null while no clip file exists yet, so a later poll retries.
                if (pipeline == null) {
                    for (Thread thread : Thread.getAllStackTraces().keySet()) {
                        if (thread instanceof FilterPipelineThread) {
                            pipeline = (FilterPipelineThread) thread;
                            Bitmap overlay = field(pipeline, "overlayBitmap");
                            caption = overlay == null ? null : overlay.copy(Bitmap.Config.ARGB_8888, false);
                            registerClip(pipeline);
                        }
                    }
                }
                // The wait ends on either tip, so a failed save also ends it and callers must
                // check the outcome themselves.
                return success.equals(tip()) || failure.equals(tip());
            }
        });
        // Lets work posted after the tip run before savedPath is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return new File((String) field(editor, "savedPath"));
    }

    private void registerClip(FilterPipelineThread thread) throws Exception {
        // Clips are looked for in the record folder of the cache directory; only the first listed
        // file is used.
        File[] clips = new File(context.getCacheDir(), "record").listFiles();
        List<Bitmap> pictures = field(thread, "bitmaps");
        if (clips == null || clips.length == 0) {
            pipeline = null;
            return;
        }
        String clip = clips[0].getPath();
        // The duration is 100 ms per picture, so three pictures give "300", and frame i is placed
        // at i * 100,000 microseconds: 0, 100 ms and 200 ms.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(pictures.size() * 100));
        for (int i = 0; i < pictures.size(); i++) {
            ShadowMediaMetadataRetriever.addFrame(clip, i * 100_000L, pictures.get(i).copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    /** The GIF's size and frame count. */
    private static String describe(File gif) throws IOException {
        // getNumImages(true) reads the whole stream to count frames; an example result is "240x240
        // 3".
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            return reader.getWidth(0) + "x" + reader.getHeight(0) + " " + reader.getNumImages(true);
        }
    }

    private static boolean near(int expected, int actual) {
        // Alpha is not compared; each of red, green and blue must differ by less than 24.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    private static boolean contains(Bitmap bitmap, int color) {
        // Samples every second pixel in each direction, a quarter of them, and skips pixels with
        // alpha of 200 or less, so only near-opaque caption strokes count.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 200 && near(color, bitmap.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void onePictureSavesASquareGifWithOrWithoutCaption() throws Exception {
        open(picture("one", 800, 600, RED, RED));
        Bitmap shown = preview();
        // An 800 by 600 picture shows as a 640 by 640 preview, red at its centre.
        assertEquals(640, shown.getWidth());
        assertEquals(640, shown.getHeight());
        assertTrue(near(RED, shown.getPixel(320, 320)));

        File gif = save(editor.findViewById(R.id.pic_emoji_iv_save));
        assertNull(caption);
        assertEquals(new File(StorageUtils.getStorageRoot(), "DCIM/Camera"), gif.getParentFile());
        // The name is master_, then 17 digits, an underscore and one or more digits, ending in
        // .gif.
        assertTrue(gif.getName(), gif.getName().matches("master_\\d{17}_\\d+\\.gif"));
        // One picture gives a 240 by 240 GIF with a single frame.
        assertEquals("240x240 1", describe(gif));
        boolean scanned = false;
        for (Intent scan : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Looks through the application's sent broadcasts for a media-scanner scan of the
            // GIF's path.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && gif.getPath().equals(scan.getData().getPath());
        }
        assertTrue(scanned);
        assertEquals(context.getString(R.string.saving_emoji_to_gallery_success), tip());

        // a hot word as the caption, in a colour from the picker
        click(R.id.pic_emoji_hottext_iv);
        final ListView words = editor.findViewById(R.id.emotion_listtView);
        // The hot word list fills later, so the first row is tapped only once one exists.
        waitFor(() -> words.getChildCount() > 0);
        words.performItemClick(words.getChildAt(0), 0, 0);
        EditText text = editor.findViewById(R.id.pic_emoji_hottext_input_edit);
        assertEquals("So happy", text.getText().toString());
        View strip = editor.findViewById(R.id.color_picker_line);
        // A move at (5, 28) on the strip, sent with no press before it, picks the colour asserted
        // next.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 28, 0));
        assertEquals(Color.parseColor("#0093A2"), text.getCurrentTextColor());
        // Back closes the caption panel, not the editor.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, editor.findViewById(R.id.pic_emoji_emotionText_select_layout).getVisibility());

        File second = save(editor.findViewById(R.id.pic_emoji_iv_save));
        // A second save writes a new file rather than reusing the first.
        assertNotEquals(gif, second);
        assertEquals("240x240 1", describe(second));
        // the caption over the preview goes to the pipeline as the frames' overlay
        assertTrue(contains(caption, Color.parseColor("#0093A2")));
    }

    @Test
    public void burstPreviewCyclesThePicturesAndSavesOneFramePerPicture() throws Exception {
        open(picture("b1", 640, 480, RED, RED), picture("b2", 640, 480, GREEN, GREEN), picture("b3", 640, 480, BLUE, BLUE));
        Set<String> seen = new HashSet<>();
        // Samples the centre pixel up to 60 times, 100 ms of looper time plus 50 ms of real time
        // apart, until all three colours have been seen; "?" marks a frame matching none.
        for (int i = 0; i < 60 && seen.size() < 3; i++) {
            Bitmap shown = preview();
            if (shown != null) {
                int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                seen.add(near(RED, pixel) ? "red" : near(GREEN, pixel) ? "green" : near(BLUE, pixel) ? "blue" : "?");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(Set.of("red", "green", "blue"), seen);

        // each picture is cropped where the frame was left
        crop(0);
        // multiBitmaps holds one crop per picture in the burst's order.
        List<Bitmap> crops = field(editor, "multiBitmaps");
        int[] colors = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            assertTrue(near(colors[i], crops.get(i).getPixel(crops.get(i).getWidth() / 2, crops.get(i).getHeight() / 2)));
        }

        File gif = save(editor.findViewById(R.id.pic_emoji_iv_save));
        // The pipeline is handed a list equal to the editor's crops, and the GIF gets one frame
        // per picture.
        assertEquals(crops, field(pipeline, "bitmaps"));
        assertEquals("240x240 3", describe(gif));
    }

    @Test
    public void stickerEffectAndWatermarkGoToTheSaveAndCropChangesThePicture() throws Exception {
        open(picture("pick", 800, 600, RED, BLUE));
        click(R.id.pic_emoji_sticker_iv);
        GridView grid = editor.findViewById(R.id.mapping_panel_grid);
        // No view and position 0: picks the first sticker, which must set a mapping filter.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(field(editor, "mappingFilter"));
        click(R.id.mapping_panel_close);

        click(R.id.pic_emoji_special_effect_iv);
        // The second effect is chosen; its type is compared with the pipeline's below.
        click(((ViewGroup) editor.findViewById(R.id.pic_emoji_special_container)).getChildAt(1));
        click(R.id.pic_emoji_special_effect_iv);

        click(R.id.iv_decorate_watermark);
        // The second watermark is chosen, and after closing the panel it must still show.
        click(((ViewGroup) editor.findViewById(R.id.watermark_items)).getChildAt(1));
        click(R.id.watermark_close);
        WatermarkView watermark = editor.findViewById(R.id.watermark);
        assertTrue(watermark.isWatermarkVisible());

        // crop: the picture dragged right under the frame shows more of its red left half
        int x = preview().getWidth() * 6 / 10;
        assertTrue(near(BLUE, preview().getPixel(x, 100)));
        // Dragging 30 pixels right moves the picture under the frame, so the same x now falls on
        // red.
        crop(30);
        assertEquals(View.GONE, editor.findViewById(R.id.pic_emoji_clipping_layout).getVisibility());
        Bitmap cropped = preview();
        assertTrue(near(RED, cropped.getPixel(cropped.getWidth() * 6 / 10, 100)));

        save(editor.findViewById(R.id.pic_emoji_iv_save));
        // assertSame: the pipeline gets the very bitmap object the preview shows.
        assertSame(cropped, ((List<?>) field(pipeline, "bitmaps")).get(0));
        // The editor's effect data and record objects are handed over as they are, not copied.
        assertSame(field(editor, "currentEmojiData"), field(pipeline, "effectInfo"));
        assertSame(field(editor, "currentRecord"), field(pipeline, "effectInfoHolder"));
        assertEquals(SpecialEffects.getEffects().get(1).type, field(pipeline, "effectType"));
        // The pipeline's stickerId is the watermark's resource id.
        assertEquals(watermark.getMarkResId(), (int) field(pipeline, "stickerId"));
    }

    @Test
    public void shareFiresThePickedChannelAndItsGuideOnce() throws Exception {
        open(picture("share", 800, 600, RED, RED));
        click(R.id.pic_emoji_iv_share_iv);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ViewGroup channels = chooser.findViewById(R.id.image_picker_items);
        // The chooser shows one view per MediaRepository item.
        assertEquals(MediaRepository.getItems().size(), channels.getChildCount());
        // The channel at index 2 saves, then sends ACTION_SEND to a fixed package with a file URI
        // of the GIF.
        File gif = save(channels.getChildAt(2));
        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals("file://" + gif.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // nothing changed: the same file goes on, and this channel's guide opens once
        click(channels.getChildAt(1));
        // savedPath unchanged shows no new save was made.
        assertEquals(gif.getPath(), field(editor, "savedPath"));
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideShareActivity.class.getName(), guide.getComponent().getClassName());
        // The guide opens with guide_type 4 for this channel.
        assertEquals(4, guide.getIntExtra("guide_type", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two more seconds nothing else was started, so the guide opened only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // another watermark makes a new file, which More offers to any app
        click(R.id.iv_decorate_watermark);
        click(((ViewGroup) editor.findViewById(R.id.watermark_items)).getChildAt(0));
        click(R.id.watermark_close);
        click(R.id.pic_emoji_iv_share_iv);
        // The channel at index 3, after the watermark change, saves a new file and starts a system
        // chooser.
        assertNotEquals(gif, save(channels.getChildAt(3)));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());
        // the system chooser is offered the GIF as an image
        editor.shareImage(gif.getPath());
        Intent image = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent carries the type image/jpg even for a GIF.
        assertEquals("image/jpg", image.getType());
    }

    @Test
    public void previewIsTheUprightCentreSquareOfAtLeast640() throws Exception {
        String path = picture("turned", 300, 200, RED, BLUE);
        ExifInterface exif = new ExifInterface(path);
        // EXIF orientation 6 means the picture must be turned a quarter clockwise to stand
        // upright, so the 300 by 200 file shows as 200 wide and 300 tall, and its centre 200
        // square is scaled up to 640.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        open(path);
        Bitmap shown = preview();
        assertEquals(640, shown.getWidth());
        assertEquals(640, shown.getHeight());
        // a quarter turn clockwise puts the red left half on top
        assertTrue(near(RED, shown.getPixel(320, 100)));
        // Near the bottom of the square lies the blue right half.
        assertTrue(near(BLUE, shown.getPixel(320, 540)));
    }

    @Test
    public void aMissingPictureFinishesTheEditorAtOnce() throws Exception {
        // a screen that finishes in onCreate goes on to onDestroy alone
        String gone = new File(context.getCacheDir(), "gone.jpg").getPath();
        // A single missing path finishes the editor during create.
        assertTrue(Robolectric.buildActivity(ActivityPicEmojiEdit.class, intent(gone)).create().get().isFinishing());
        // A burst with one existing and one missing picture finishes too.
        assertTrue(Robolectric.buildActivity(ActivityPicEmojiEdit.class,
                intent(picture("kept", 64, 64, RED, RED), gone)).create().get().isFinishing());
    }

    @Test
    public void backClosesTheTopPanelFirstAndNothingWhileSavingAndAFailedSaveTells() throws Exception {
        open(picture("back", 800, 600, RED, RED));
        click(R.id.pic_emoji_clipping_iv);
        click(R.id.pic_emoji_sticker_iv);
        editor.onBackPressed();
        // With crop and sticker panels both opened, the first back hides the crop panel.
        assertEquals(View.GONE, editor.findViewById(R.id.pic_emoji_clipping_layout).getVisibility());
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second back hides the sticker panel, and the editor still stays open.
        assertEquals(View.GONE, editor.findViewById(R.id.pic_emoji_sticker_layout).getVisibility());
        assertFalse(editor.isFinishing());

        // the clip gives no frame back, so no GIF is written
        editor.findViewById(R.id.pic_emoji_iv_save).performClick();
        // Back is ignored while the save runs.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        waitFor(() -> context.getString(R.string.emoji_save_failed).equals(tip()));
        // After the failure tip, no file exists at savedPath.
        assertFalse(new File((String) field(editor, "savedPath")).exists());
    }
}
