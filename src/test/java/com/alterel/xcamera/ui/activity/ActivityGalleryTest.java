/*
 * Tests the gallery screen against pictures registered in FakeMediaProvider and written to disk as
 * real JPEGs, each with a folder, a size, a taken time and a modified time. Each test adds its
 * pictures, starts the gallery with a capture mode or a full intent, and waits with settle() until
 * the gallery's background threads end and the main looper is idle. The grid is read through its
 * adapter as short file names, and a burst tile as GROUP(sorted names). The checks cover
 * newest-first order, burst grouping, folder filtering, the editors that taps open, a reload on a
 * missing file, and a reload held back until change notices stop.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.ui.adapter.GalleryAdapter;
import com.alterel.xcamera.ui.model.GalleryPicture;
import com.alterel.xcamera.ui.model.PictureExtras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The gallery screen, started as the camera starts it, on real JPEGs that the test writes and
 * registers in the media store (Robolectric's FakeMediaProvider) as the media scanner would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityGalleryTest {

    /**
     * Used as the intent's target and as the class-name prefix that galleryThreadRunning()
     * searches the thread stacks for.
     */
    private static final String GALLERY = ActivityGallery.class.getName();
    /**
     * A base time in milliseconds for DATE_TAKEN. The tests add offsets to it, such as 60_000 for
     * one minute or 1000 for one second.
     */
    private static final long T = 1_700_000_000_000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() {
        // Registers the fake provider under the media authority, so the resolver's insert and
        // query calls in addPicture reach it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // The settings store outlives each test's application.
        AppConfig.setHasShowGalleryGifLeadDialog(false);
    }

    @Test
    public void gridShowsEveryPictureNewestFirstAndFoldersFilterIt() throws Exception {
        addPicture("DCIM/Camera/", "old.jpg", 64, 48, T, 100);
        addPicture("Pictures/Shots/", "shot.jpg", 48, 64, T + 60_000, 200);
        addPicture("DCIM/Camera/", "new.jpg", 64, 48, T + 120_000, 300);
        Activity gallery = start(0);
        // Tiles are ordered by taken time, newest first: new at T+120 s, shot at T+60 s, old at T.
        assertEquals(Arrays.asList("new", "shot", "old"), grid(gallery));

        gallery.findViewById(R.id.tv_gallery_title).performClick();
        settle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.ll_pop_folder_layout).getVisibility());
        List<String> folders = folderNames(gallery);
        // The list holds the all-pictures entry first, then one entry per folder; the tests look
        // them up as Pictures and DCIM.
        assertEquals(3, folders.size());
        assertEquals(context.getString(R.string.gallery_all_pic_title), folders.get(0));
        // Picking a folder shows only its pictures, sets the title to the folder's name and closes
        // the folder list.
        pickFolder(gallery, folders.indexOf("Pictures"));
        assertEquals(Collections.singletonList("shot"), grid(gallery));
        assertEquals("Pictures", ((TextView) gallery.findViewById(R.id.tv_gallery_title)).getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.ll_pop_folder_layout).getVisibility());

        pickFolder(gallery, 0);
        assertEquals(3, grid(gallery).size());

        gallery.findViewById(R.id.tv_gallery_title).performClick();
        settle();
        // The first back only closes the open folder list; only the second back finishes the
        // screen.
        gallery.onBackPressed();
        settle();
        assertEquals(View.GONE, gallery.findViewById(R.id.ll_pop_folder_layout).getVisibility());
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void burstShotsBecomeOneTileAfterTheLastShot() throws Exception {
        addPicture("DCIM/Camera/", "lone.jpg", 64, 48, T, 100);
        // other_size is one second before b1 but has another size and modified time, so it stays
        // alone, like lone 59 s earlier.
        addPicture("DCIM/Camera/", "other_size.jpg", 48, 48, T + 59_000, 200);
        addPicture("DCIM/Camera/", "b1.jpg", 64, 48, T + 60_000, 301);
        addPicture("DCIM/Camera/", "b2.jpg", 64, 48, T + 61_000, 302);
        addPicture("DCIM/Camera/", "b3.jpg", 64, 48, T + 62_000, 303);
        Activity gallery = start(0);
        // b1 to b3 are one second apart and form one group tile, placed right after b1, their last
        // shot in grid order.
        assertEquals(Arrays.asList("b3", "b2", "b1", "GROUP(b1,b2,b3)", "other_size", "lone"), grid(gallery));

        View lead = gallery.findViewById(R.id.gallery_gif_lead_dialog);
        assertEquals(View.VISIBLE, lead.getVisibility());
        assertEquals(context.getString(R.string.gallery_emoji_lead),
                ((TextView) gallery.findViewById(R.id.content)).getText().toString());
        // Confirming the dialog hides it, and a newly started gallery no longer shows it, so the
        // choice is stored.
        gallery.findViewById(R.id.gallery_gif_lead_config_btn).performClick();
        settle();
        assertEquals(View.GONE, lead.getVisibility());
        assertEquals(View.GONE, start(0).findViewById(R.id.gallery_gif_lead_dialog).getVisibility());
    }

    @Test
    public void tapOpensTheEditorOfTheModeOrTheGroupInTheEmojiEditor() throws Exception {
        addPicture("DCIM/Camera/", "lone.jpg", 64, 48, T - 60_000, 100);
        String b1 = addPicture("DCIM/Camera/", "b1.jpg", 64, 48, T, 101);
        addPicture("DCIM/Camera/", "b2.jpg", 64, 48, T + 1000, 102);
        addPicture("Pictures/Shots/", "shot.jpg", 48, 64, T + 60_000, 200);

        Activity gallery = start(0);
        assertEquals(Arrays.asList("shot", "b2", "b1", "GROUP(b1,b2)", "lone"), grid(gallery));
        // Index 2 is b1. In mode 0, a single picture opens the picture editor for a result with
        // request code 1, its path, from-type 2, no delete and a picture info.
        tap(gallery, 2);
        ShadowActivity.IntentForResult editor = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(1, editor.requestCode);
        assertEquals(PictureEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(b1, editor.intent.getStringExtra("extra_picture_path"));
        assertEquals(2, editor.intent.getIntExtra("extra_from_type", 0));
        assertFalse(editor.intent.getBooleanExtra("extra_delete_picture", true));
        assertNotNull(editor.intent.getParcelableExtra("extra_picture_info"));

        // Index 3 is the group tile, which opens the emoji editor in multi-picture mode with both
        // shots.
        tap(gallery, 3);
        Intent group = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ActivityPicEmojiEdit.class.getName(), group.getComponent().getClassName());
        assertTrue(group.getBooleanExtra("EXTRA_IS_MULTI_PIC_EMOJI", false));
        ArrayList<GalleryPicture> list = group.getParcelableArrayListExtra("EXTRA_PICTURE_LIST");
        assertEquals(2, list.size());

        // In mode 1, the same single picture goes to the emoji editor instead, without the
        // multi-picture flag.
        Activity emoji = start(1);
        tap(emoji, 2);
        Intent single = shadowOf(emoji).getNextStartedActivity();
        assertEquals(ActivityPicEmojiEdit.class.getName(), single.getComponent().getClassName());
        assertEquals(b1, single.getStringExtra("extra_picture_path"));
        assertFalse(single.hasExtra("EXTRA_IS_MULTI_PIC_EMOJI"));

        EffectInfo sticker = new EffectInfo(7L);
        sticker.setName("cat");
        // Opened from the lead with a sticker selected, the tap carries that sticker to the emoji
        // editor in its picture extras.
        Intent lead = new Intent().setClassName(context, GALLERY).putExtra("OPEN_FROM_LEAD", true)
                .putExtra("MAPPING_SELECT_ITEM", sticker);
        Activity fromLead = start(lead);
        tap(fromLead, 0);
        Intent leadEditor = shadowOf(fromLead).getNextStartedActivity();
        assertEquals(ActivityPicEmojiEdit.class.getName(), leadEditor.getComponent().getClassName());
        PictureExtras extras = leadEditor.getParcelableExtra("extra_picture_info");
        assertEquals("cat", extras.getStickerRecord().getName());
    }

    @Test
    public void aPictureThatIsGoneShowsNotFoundAndReloads() throws Exception {
        addPicture("DCIM/Camera/", "kept.jpg", 64, 48, T, 100);
        String gone = addPicture("Pictures/Shots/", "gone.jpg", 64, 48, T + 60_000, 200);
        Activity gallery = start(0);
        // The file is deleted after the grid loaded, so the tap finds it missing.
        assertTrue(new File(gone).delete());
        tap(gallery, 0);
        settle();
        // The toast text, no started activity, and a reload that drops the missing picture.
        assertEquals("照片未找到", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Collections.singletonList("kept"), grid(gallery));
    }

    @Test
    public void aReloadInAFolderKeepsEachBurstTileAfterItsLastShot() throws Exception {
        String gone = addPicture("DCIM/Camera/", "gone.jpg", 64, 48, T - 600_000, 50);
        addPicture("DCIM/Camera/", "lone.jpg", 64, 48, T - 60_000, 100);
        addPicture("DCIM/Camera/", "b1.jpg", 64, 48, T, 101);
        addPicture("DCIM/Camera/", "b2.jpg", 64, 48, T + 1000, 102);
        addPicture("Pictures/Shots/", "shot.jpg", 48, 64, T + 60_000, 200);
        Activity gallery = start(0);
        // Inside the DCIM folder, b1 and b2 form a group placed after b1, and gone is the oldest
        // tile, at index 4.
        pickFolder(gallery, folderNames(gallery).indexOf("DCIM"));
        assertEquals(Arrays.asList("b2", "b1", "GROUP(b1,b2)", "lone", "gone"), grid(gallery));
        assertTrue(new File(gone).delete());
        tap(gallery, 4);
        settle();
        // After the reload caused by the missing file, the all-pictures list still places the
        // group right after b1.
        pickFolder(gallery, 0);
        assertEquals(Arrays.asList("shot", "b2", "b1", "GROUP(b1,b2)", "lone"), grid(gallery));
    }

    @Test
    public void aPictureWhoseExifCannotBeReadIsListedButNotGrouped() throws Exception {
        addPicture("DCIM/Camera/", "a.jpg", 64, 48, T, 100);
        File bad = new File(addPicture("DCIM/Camera/", "bad.jpg", 64, 48, T + 1000, 101));
        addPicture("Pictures/Shots/", "shot.jpg", 64, 48, T + 60_000, 200);
        // A folder where the file was: it exists, but cannot be opened.
        assertTrue(bad.delete() && bad.mkdir());
        assertEquals(Arrays.asList("shot", "bad", "a"), grid(start(0)));
    }

    @Test
    public void aNewPictureRefreshesTheGridAfterThreeQuietSeconds() throws Exception {
        addPicture("DCIM/Camera/", "first.jpg", 64, 48, T, 100);
        Activity gallery = start(0);
        addPicture("Pictures/Shots/", "second.jpg", 64, 48, T + 60_000, 200);
        // Change notices at 0 s and at 2 s. 2.9 s later, 4.9 s after the first, the grid still has
        // one tile.
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        looper.idleFor(Duration.ofMillis(2900));
        Thread.sleep(300); // time for a reload that the debounce should have put off
        looper.idle();
        assertEquals(1, grid(gallery).size());
        // Another 200 ms makes 3.1 s after the last notice, so the reload runs and the new picture
        // shows first.
        looper.idleFor(Duration.ofMillis(200));
        settle();
        assertEquals(Arrays.asList("second", "first"), grid(gallery));
    }

    @Test
    public void groupsCloseAtFiveShotsUseModifiedDatesWithoutTakenAndOnlyInTheCameraFolder() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // Six camera shots one second apart: s2 to s6 make a group of five, and s1 is left
            // out.
            addPicture("DCIM/Camera/", "s" + i + ".jpg", 64, 48, T + (i - 1) * 1000, 400 + i);
        }
        addPicture("DCIM/Camera/", "lone.jpg", 64, 48, T - 600_000, 300);
        // A taken time of -1 makes grouping fall back to modified times 200 and 201. The two are
        // grouped although their sizes differ.
        addPicture("DCIM/Camera/", "u1.jpg", 64, 48, -1, 200);
        addPicture("DCIM/Camera/", "u2.jpg", 32, 32, -1, 201);
        // p1 and p2 are one second apart too, but in Pictures/Shots, so they stay separate.
        addPicture("Pictures/Shots/", "p1.jpg", 64, 48, T + 100_000, 100);
        addPicture("Pictures/Shots/", "p2.jpg", 64, 48, T + 101_000, 101);
        assertEquals(Arrays.asList("s6", "s5", "s4", "s3", "s2", "GROUP(s2,s3,s4,s5,s6)", "s1", "lone",
                "u2", "u1", "GROUP(u1,u2)", "p2", "p1"), grid(start(0)));
    }

    @Test
    public void onFlymeTheCameraFolderIsDcim() throws Exception {
        // Build.DISPLAY is a static field, so its value is saved and restored in finally for the
        // tests that follow.
        String display = Build.DISPLAY;
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "Flyme 6.1.0.0A");
        try {
            // Pictures saved straight under DCIM/ here; with this display value b1 and b2 are
            // grouped, and the DCIM folder gets the camera title.
            addPicture("DCIM/", "lone.jpg", 64, 48, T - 600_000, 100);
            addPicture("DCIM/", "b1.jpg", 64, 48, T, 201);
            addPicture("DCIM/", "b2.jpg", 64, 48, T + 1000, 202);
            addPicture("Pictures/Shots/", "shot.jpg", 64, 48, T + 60_000, 300);
            Activity gallery = start(0);
            assertEquals(Arrays.asList("shot", "b2", "b1", "GROUP(b1,b2)", "lone"), grid(gallery));
            pickFolder(gallery, folderNames(gallery).indexOf("DCIM"));
            assertEquals(context.getString(R.string.gallery_camera_title),
                    ((TextView) gallery.findViewById(R.id.tv_gallery_title)).getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        }
    }

    @Test
    public void noPicturesShowsTheEmptyText() throws Exception {
        Activity gallery = start(0);
        // With an empty media store, the empty text shows and the grid is hidden.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_no_pic_tv).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.grid_gallery_content).getVisibility());
    }

    // Helpers

    private Activity start(int mode) throws Exception {
        // Builds the gallery intent with the capture mode as the camera passes it.
        return start(new Intent().setClassName(context, GALLERY).putExtra("CAPTURE_MODE", mode));
    }

    private Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
        // After the first loads settle, one more second of looper time lets delayed posts run.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Runs the main looper until the gallery's loading threads are done and their posts ran. */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20_000;
        do {
            // A real sleep gives the loading threads time to run, then 100 ms of looper time runs
            // what they posted.
            Thread.sleep(20);
            looper.idleFor(Duration.ofMillis(100));
            // Fails once 20 s of real time have passed.
            assertTrue("the gallery did not finish loading", System.currentTimeMillis() < end);
        } while (galleryThreadRunning() || !looper.isIdle());
        // A last 600 ms for posts delayed beyond the loop.
        looper.idleFor(Duration.ofMillis(600));
    }

    private static boolean galleryThreadRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The test thread itself is skipped, since settle() is on its stack but not on the
            // gallery's.
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                // startsWith also matches nested and anonymous classes, whose names add a dollar
                // sign and more to the prefix.
                if (frame.getClassName().startsWith(GALLERY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The grid's tiles: a picture's file name, or GROUP(names) for a burst tile. */
    private static List<String> grid(Activity gallery) {
        GridView gridView = gallery.findViewById(R.id.grid_gallery_content);
        List<String> tiles = new ArrayList<>();
        GalleryAdapter adapter = (GalleryAdapter) gridView.getAdapter();
        // Reads the adapter's pictures, not the views; a null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            GalleryPicture picture = adapter.getPicture(i);
            if (picture.similarGroup == null) {
                tiles.add(name(picture));
            } else {
                List<String> names = new ArrayList<>();
                for (GalleryPicture shot : picture.similarGroup) {
                    names.add(name(shot));
                }
                // Names are sorted so the tile's text does not depend on the order inside
                // similarGroup.
                Collections.sort(names);
                tiles.add("GROUP(" + String.join(",", names) + ")");
            }
        }
        return tiles;
    }

    /** A picture's name as the test gave it, without the suffix the media store made unique. */
    private static String name(GalleryPicture picture) {
        String file = new File(picture.path).getName();
        // Keeps the text before the first dash, so b1.jpg stored with a made-unique suffix after a
        // dash becomes b1.
        return file.substring(0, file.indexOf('-'));
    }

    private static void tap(Activity gallery, int position) {
        GridView gridView = gallery.findViewById(R.id.grid_gallery_content);
        // A fresh tile view from the adapter is clicked, so the tap uses the tile's own click
        // handling, not the grid's item click.
        gridView.getAdapter().getView(position, null, gridView).performClick();
    }

    private static List<String> folderNames(Activity gallery) {
        ListView list = gallery.findViewById(R.id.lv_gallery_folder);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Folder names are read from fresh item views built by the list's adapter.
            View item = list.getAdapter().getView(i, null, list);
            names.add(((TextView) item.findViewById(R.id.tv_folder_name)).getText().toString());
        }
        return names;
    }

    private static void pickFolder(Activity gallery, int position) throws InterruptedException {
        ListView list = gallery.findViewById(R.id.lv_gallery_folder);
        // Uses the position as the item id, then waits for the reload the pick starts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /**
     * Registers a picture in the media store as the scanner does, then writes it as a real JPEG
     * of that size with its size in EXIF; returns its path.
     */
    private String addPicture(String dir, String name, int width, int height, long taken, long modified)
            throws Exception {
        ContentValues values = new ContentValues();
        // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, as MediaStore defines them.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // The provider picks the file path, which is read back from the DATA column before any
        // file is written there.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The alpha bits make the color opaque, and the name's hash gives each picture a color of
        // its own.
        bitmap.eraseColor(0xFF000000 | name.hashCode());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Width and length are also written to EXIF, the metadata that the unreadable-file test
        // makes impossible to read.
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
        exif.saveAttributes();
        return path;
    }
}
