/*
 * Tests of the photo editor. open() writes a 300×400 red JPEG, starts PictureEditorActivity
 * through AppStart with the path, delete, source-type and picture-info extras, finds the
 * PictureEditFragment, and waits until its filter strip has children. Private editor state such as
 * the renderer, its filter list and the save fields is read by reflection through field(). Editor
 * work finishes off the main thread, so waitFor polls the condition while idling the main looper,
 * and click() advances the looper 2 s after each tap. Native graphics mode gives real pixels for
 * the colour checks.
 */
package com.alterel.xcamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.AppStart;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.effects.BlackCornerFilter;
import com.alterel.xcamera.effects.BlurCornerFilter;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.ui.view.DecorateTextView;
import com.alterel.xcamera.ui.view.WatermarkView;
import com.alterel.xcamera.ui.widget.FilterRegistry;
import com.alterel.xcamera.ui.widget.SquareFilterItemView;
import com.alterel.xcamera.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** The photo editor, opened as the gallery opens it on a picture the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditorActivityTest {

    /**
     * A red whose green channel is low (40), so coversSomewhere can treat any green above 100 as a
     * decoration drawn over the picture.
     */
    private static final int RED = Color.rgb(200, 40, 40);

    private final Context context = RuntimeEnvironment.getApplication();
    private File picture;
    private Activity activity;
    private PictureEditFragment editor;

    private void open(boolean deleteSource) throws Exception {
        picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.jpg");
        // Creates the parent folders so the output stream can open the file.
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity = AppStart.run(new Intent(context, PictureEditorActivity.class)
                .putExtra("extra_picture_path", picture.getPath())
                .putExtra("extra_delete_picture", deleteSource)
                .putExtra("extra_from_type", 2)
                .putExtra("extra_picture_info", new PictureExtras())).get(0);
        // The editor fragment is looked up by its id in the activity layout.
        editor = (PictureEditFragment) activity.getFragmentManager()
                .findFragmentById(R.id.pictureEditorFragment);
        // The strip being filled is the sign that the filter list was built from the picture.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return strip().getChildCount() > 0;
            }
        });
    }

    private ViewGroup strip() throws Exception {
        return field(editor, "filterLayoutContainer");
    }

    /** The filters the editor's engine draws now. */
    private List<GPUImageFilter> engineFilters() throws Exception {
        // Reads the renderer's private filter chain in two reflective steps.
        return field(field(editor, "filterRenderer"), "filters");
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        view.performClick();
        // Advances the looper so the work the click posts has run before the next assertion.
        idle();
    }

    private static void idle() {
        // Two seconds of looper time covers the delayed runnables the editor posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 polls of 20 ms real sleep, about 5 s; the looper is idled between polls so
        // main-thread callbacks posted by background work can run.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more so a timeout fails with a message instead of passing silently.
        assertTrue("waited 5 s", condition.call());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Walks up from the runtime class so a private field declared in a superclass is found
        // too.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked; the caller's variable type decides T.
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    /**
     * Chains are compared by simple class name because the registry and the engine hold different
     * instances.
     */
    private static List<String> classNames(List<GPUImageFilter> filters) {
        List<String> names = new ArrayList<>();
        for (GPUImageFilter filter : filters) {
            names.add(filter.getClass().getSimpleName());
        }
        return names;
    }

    /** Whether the picture differs from the red one under some opaque pixel of the overlay. */
    private static boolean coversSomewhere(Bitmap overlay, Bitmap picture) {
        // Maps each overlay pixel onto the picture by scaling, x * pictureWidth / overlayWidth;
        // with an overlay 100 wide over a picture 300 wide, x = 50 reads picture column 150.
        for (int x = 0; x < overlay.getWidth(); x++) {
            for (int y = 0; y < overlay.getHeight(); y++) {
                int pixel = picture.getPixel(x * picture.getWidth() / overlay.getWidth(),
                        y * picture.getHeight() / overlay.getHeight());
                // True at the first fully opaque overlay pixel where the picture is no longer the
                // red base.
                if (Color.alpha(overlay.getPixel(x, y)) == 255 && Color.green(pixel) > 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps save (its button reacts to the touch itself) and waits for the file. */
    private File save(View button) throws Exception {
        // An ACTION_UP at (1, 1) with no preceding down event.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Done once a path has been stored and the saving flag has dropped back to false.
                return field(editor, "savedPath") != null && !(Boolean) field(editor, "saving");
            }
        });
        // Lets the UI updates that follow the save run.
        idle();
        return new File((String) field(editor, "savedPath"));
    }

    @Test
    public void filterStripAppliesTheTappedChainAndTogglesCorners() throws Exception {
        open(false);
        ViewGroup strip = strip();
        // The strip holds getArtEnd() + 4 views; the view at beautyEnd is the category 2 header,
        // tagged with that category's name, so the filter at index i sits at child i + 1.
        assertEquals(FilterRegistry.getArtEnd() + 4, strip.getChildCount());
        assertEquals(FilterRegistry.getCategoryName(2), strip.getChildAt(FilterRegistry.beautyEnd).getTag());
        final SquareFilterItemView first = (SquareFilterItemView) strip.getChildAt(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.iconView.getDrawable() instanceof BitmapDrawable;
            }
        });
        // the thumbnail is the picture's, through the filter (here the stand-in's unfiltered copy)
        Bitmap thumbnail = ((BitmapDrawable) first.iconView.getDrawable()).getBitmap();
        // Compared as numbers with a tolerance of 0x0a0a0a on the packed colour int.
        assertEquals(RED, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2), 0x0a0a0a);

        click(R.id.iv_pic_edit_filter);
        // The first filter of category 2 has index beautyEnd, and its view is the child right
        // after the header.
        int landscape = FilterRegistry.beautyEnd;
        click(strip.getChildAt(landscape + 1));
        assertEquals(classNames(FilterRegistry.getFiltersByIndex(context, landscape)), classNames(engineFilters()));
        assertEquals(FilterRegistry.getFilterName(landscape),
                ((TextView) activity.findViewById(R.id.filter_name)).getText().toString());
        assertEquals(FilterRegistry.getCategoryName(2),
                ((TextView) activity.findViewById(R.id.filter_group)).getText().toString());
        // tapping it again goes back to the original
        click(strip.getChildAt(landscape + 1));
        // Tapping the selected filter a second time restores the chain of index 0.
        assertEquals(classNames(FilterRegistry.getFiltersByIndex(context, 0)), classNames(engineFilters()));

        int before = engineFilters().size();
        click(R.id.mainpage_bottom_left_bar_black_corner);
        // The black-corner filter is appended at the end of the current chain.
        assertTrue(engineFilters().get(before) instanceof BlackCornerFilter);
        click(R.id.mainpage_bottom_left_bar_blur);
        // The blur toggle adds two filters with the blur-corner filter second, so the chain grows
        // to before + 3.
        assertTrue(engineFilters().get(before + 2) instanceof BlurCornerFilter);
        assertEquals(before + 3, engineFilters().size());
        click(R.id.mainpage_bottom_left_bar_black_corner);
        click(R.id.mainpage_bottom_left_bar_blur);
        // Turning both toggles off restores the original length, and the corner hint shows the
        // blur-off text.
        assertEquals(before, engineFilters().size());
        assertEquals(context.getString(R.string.close_blur_corner),
                ((TextView) activity.findViewById(R.id.black_corner_toast_tv)).getText().toString());
    }

    @Test
    public void beautyAndFaceShapeLevelsReachTheEngineAndSettings() throws Exception {
        open(false);
        click(R.id.iv_pic_edit_filter);
        click(R.id.picture_editpage_bottom_tab_beautify);
        LinearLayout beauty = field(editor, "beautyScroller");
        // Six beauty level views; tapping the inner view of child 4 stores level 4 in both
        // AppConfig and the renderer.
        assertEquals(6, beauty.getChildCount());
        click(((ViewGroup) beauty.getChildAt(4)).getChildAt(0));
        assertEquals(4, AppConfig.getBeautifyLevel());
        assertEquals(4, (int) field(field(editor, "filterRenderer"), "beautyLevel"));

        click(R.id.picture_editpage_bottom_tab_mking);
        LinearLayout shapes = field(editor, "shapeLevelContainer");
        // Four face-shape levels; tapping child 2 sets level 2, and that only shows up after a
        // preview frame.
        assertEquals(4, shapes.getChildCount());
        click(shapes.getChildAt(2));
        // the preview's next frame applies the level
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.getSmallFaceLevel() == 2;
            }
        });
        Object smallFace = field(field(editor, "filterRenderer"), "smallFaceFilter");
        // The strength is read by reflection because the filter's type is not imported here.
        assertTrue((float) smallFace.getClass().getMethod("getStrength").invoke(smallFace) > 0);
    }

    @Test
    public void textPasterStickerAndWatermarkGoOnThePicture() throws Exception {
        open(false);
        DecorateTextView decorations = activity.findViewById(R.id.rl_decorate_text);
        click(R.id.iv_pic_edit_text);
        // Editing text hides the bottom button group.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_pic_edit_bottom_btn_group).getVisibility());
        ((EditText) decorations.getChildAt(0)).setText("Hello");
        // Back collapses the text editor instead of closing the editor.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(decorations.hasText() && decorations.isCollapsed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_pic_edit_bottom_btn_group).getVisibility());

        click(R.id.iv_pic_edit_tiezhi);
        Intent paster = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPaster.class.getName(), paster.getComponent().getClassName());
        // Stands for the sticker picker's reply, using request code 1.
        editor.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("groupId", 1).putExtra("id", 3).putExtra("name", "p"));
        assertTrue(decorations.hasPaster());

        click(R.id.iv_pic_edit_sticker);
        // none before any sticker was picked is taken quietly
        click(R.id.mapping_panel_none);
        GridView grid = activity.findViewById(R.id.mapping_panel_grid);
        // Picks the first sticker, which gives the renderer a mapping filter with at least one
        // frame.
        grid.performItemClick(null, 0, 0);
        idle();
        Object sticker = field(field(editor, "filterRenderer"), "mappingFilter");
        assertNotNull(sticker);
        assertFalse(((List<?>) field(sticker, "frames")).isEmpty());
        // Tapping none after a sticker was picked removes the mapping filter.
        click(R.id.mapping_panel_none);
        assertNull(field(field(editor, "filterRenderer"), "mappingFilter"));

        WatermarkView watermark = activity.findViewById(R.id.wmv_decorate_mark);
        // The sticker panel is closed before the watermark controls are opened.
        click(R.id.mapping_panel_close);
        click(R.id.iv_decorate_watermark);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_watermark_controller).getVisibility());
        ViewGroup marks = activity.findViewById(R.id.watermark_items);
        // Item 0 hides the watermark and item 1 shows it again.
        click(marks.getChildAt(0));
        assertFalse(watermark.isWatermarkVisible());
        click(marks.getChildAt(1));
        assertTrue(watermark.isWatermarkVisible());
        click(R.id.watermark_close);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_watermark_controller).getVisibility());
    }

    @Test
    public void saveWritesTheCapturedPictureWithItsDecorations() throws Exception {
        open(false);
        click(R.id.iv_pic_edit_text);
        ((EditText) ((ViewGroup) activity.findViewById(R.id.rl_decorate_text)).getChildAt(0)).setText("Hello");
        activity.onBackPressed();
        View button = activity.findViewById(R.id.iv_pic_edit_save);
        // The touch starts a save, and the overlay can be read straight away, before the save
        // finishes.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // the text and watermark go to the engine as an overlay for the capture
        Bitmap overlay = field(field(editor, "decorationFilter"), "overlay");
        assertNotNull(overlay);
        File saved = save(button);
        assertEquals(new File(StorageUtils.getSaveDir()), saved.getParentFile());
        // The name is "master_" followed by 17 digits.
        assertTrue(saved.getName(), saved.getName().matches("master_\\d{17}\\.jpg"));
        // the unfiltered picture at the preview's size, the decorations over it
        View preview = activity.findViewById(R.id.gpuimage);
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        // The file is written at the preview view's size, not at the 300×400 source size.
        assertEquals(preview.getWidth(), written.getWidth());
        assertEquals(preview.getHeight(), written.getHeight());
        // A pixel 2 px in from the left edge at mid-height keeps the source red within 12 per
        // channel, so the base is the unfiltered picture.
        int side = written.getPixel(2, written.getHeight() / 2);
        assertEquals(200, Color.red(side), 12);
        assertEquals(40, Color.green(side), 12);
        assertTrue(coversSomewhere(overlay, written));
        // The decoration filter is cleared once the save is done.
        assertNull(field(editor, "decorationFilter"));
        assertEquals(context.getString(R.string.saving_pic_to_gallery_success),
                ((TextView) activity.findViewById(R.id.top_tip_tv)).getText().toString());
        // The first broadcast asks the media scanner to scan the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());
        // The source survives because open(false) did not ask for it to be deleted.
        assertTrue(picture.exists());
    }

    @Test
    public void afterASaveTheRatingGuideShowsOnce() throws Exception {
        // Registers an activity that handles market: VIEW intents, so the rating guide has a
        // target to open.
        ComponentName store = new ComponentName("store.app", "store.app.Details");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, details);
        open(false);
        // No rating guide is shown before the first save.
        assertNull(activity.findViewById(R.id.guide_score_rate));
        save(activity.findViewById(R.id.iv_pic_edit_save));
        click(R.id.guide_score_rate);
        // Tapping rate opens a market: URI, removes the guide and sets the flag; the next save
        // shows no guide.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        assertNull(activity.findViewById(R.id.guide_score_rate));
        assertTrue(AppConfig.hasLeadToScore());
        save(activity.findViewById(R.id.iv_pic_edit_save));
        assertNull(activity.findViewById(R.id.guide_score_rate));
    }

    @Test
    public void shareSavesAndFiresThePickedTarget() throws Exception {
        open(false);
        click(R.id.iv_pic_edit_share);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ViewGroup targets = chooser.findViewById(R.id.image_picker_items);
        // Five share targets; tapping the third saves the picture first and then fires a send
        // intent.
        assertEquals(5, targets.getChildCount());
        targets.getChildAt(2).performClick();
        // Waits because the send only starts once the save has finished.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getPackage());
        // The stream extra is the saved path as a file: URI.
        assertEquals("file://" + field(editor, "savedPath"), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Picking a target dismisses the chooser.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void backClosesAndCloseDeletesTheSourceOnlyWhenAsked() throws Exception {
        open(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back closes the editor and leaves the source file in place.
        assertTrue(picture.exists());

        open(true);
        click(R.id.iv_pic_edit_close);
        assertTrue(activity.isFinishing());
        // Close with the delete extra set removes the source file.
        assertFalse(picture.exists());
    }

    @Test
    public void aMissingPictureClosesTheEditor() throws Exception {
        Activity closed = AppStart.run(new Intent(context, PictureEditorActivity.class)
                .putExtra("extra_picture_path", "/nowhere/gone.jpg")
                .putExtra("extra_from_type", 2)
                .putExtra("extra_picture_info", new PictureExtras())).get(0);
        // A path that does not exist finishes the editor and shows a toast.
        assertTrue(closed.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
