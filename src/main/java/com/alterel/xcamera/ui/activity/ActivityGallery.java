/*
 * Lists the device's JPEG and PNG images from MediaStore in a grid, offers a per-bucket folder
 * picker, gathers bursts of similar camera shots into group entries, and hands a tapped picture to
 * an editor screen. When the window attaches, a worker thread loads the folders and a first pass
 * of pictures. The UI thread then builds the adapters, registers a media observer and starts
 * ImageLoadThread, which reloads the full list, regroups it and swaps it into the grid. Grouping
 * is two steps: groupSimilarPictures fills the shared pictureGroups, then insertPictureGroups
 * splices the group entries into a list. Both steps need each GalleryPicture.index to equal its
 * list position, and both run under a lock on the activity when another thread may be grouping.
 * Media changes are debounced into refreshRunnable, which compares picture counts and reloads when
 * they differ.
 */
package com.alterel.xcamera.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.config.AppConfig;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.stats.report.ActionReporter;
import com.alterel.xcamera.stats.report.EditReporter;
import com.alterel.xcamera.stats.report.ScanReporter;
import com.alterel.xcamera.flags.ConfigFlags;
import com.alterel.xcamera.permission.MeizuUtils;
import com.alterel.xcamera.ui.adapter.FolderAdapter;
import com.alterel.xcamera.ui.adapter.GalleryAdapter;
import com.alterel.xcamera.ui.model.GalleryPicture;
import com.alterel.xcamera.ui.model.PictureExtras;
import com.alterel.xcamera.util.AnimatorUtils;
import com.alterel.xcamera.util.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityGallery extends BaseActivity implements GalleryAdapter.PictureSelectListener
{

    /**
     * Created on the UI thread after the first load finds pictures; the folder click listener
     * reads it, so it must exist before any folder row can be tapped.
     */
    private FolderAdapter    folderAdapter;
    /**
     * Stays null until the first load finds at least one picture, which is why the scroll listener
     * checks it before calling setScrolling.
     */
    private GalleryAdapter   gridAdapter;
    //views
    private GridView gridView;
    private TextView titleView;
    private ImageView closeButton;
    //gallery dir
    public static String cameraDir;
    /**
     * Assigned only on Flyme; elsewhere it keeps its earlier value, and String.equals returns
     * false against null, so a null value never matches a directory.
     */
    public static String selfieDir;
    /**
     * Assigned only when the fixed folder under the storage root exists; otherwise it keeps any
     * value set by an earlier instance.
     */
    public static String customCameraDir;
    private TextView faceTipView;
    private TextView noPicView;

    /**
     * Every loaded picture across all buckets; the folder filter and refreshRunnable's count check
     * read it. ImageLoadThread later replaces its contents with its own list, which includes group
     * entries.
     */
    private List<GalleryPicture> allPictures   = new ArrayList<>();
    /**
     * The list handed to the grid adapter. ImageLoadThread refills it with loadedPictures and then
     * calls notifyDataSetChanged.
     */
    private List<GalleryPicture> showPictures  = new ArrayList<>();
    private List<GalleryPicture> scanPictures  = new ArrayList<>();
    /**
     * Backing data for FolderAdapter. After a load, entry 0 is the all-pictures entry, marked by
     * an empty dirPath.
     */
    private List<FolderInfo>     folders       = new ArrayList<>();
    /**
     * Synchronized because loadBucketNames and loadPictures fill it on the loading thread while
     * ImageLoadThread adds to it from its own thread.
     */
    private Set<String>          bucketNames   = Collections.synchronizedSet(new HashSet<String>());
    private ListView           folderList;
    private LinearLayout       folderLayout;
    /**
     * The folder the grid shows. Defaults to the all-pictures entry; ImageLoadThread reads its
     * name, so it must be set before that thread starts.
     */
    private FolderInfo         selectedFolder = null;

	/**
	 * True when the caller passed OPEN_FROM_LEAD. It makes the face tip fade in and routes every
	 * chosen picture to the emoji editor with the caller's sticker item.
	 */
	private boolean openFromLead = false;
    /**
     * Last values from onScroll. The lead-dialog checks use them to find which cells are on
     * screen.
     */
    private int     firstVisibleItem = 0;
    private int     visibleItemCount = 0;
	//edit mode 0:edit 1:emoji
    private int captureMode;
    //1 when opened in edit mode, 2 otherwise
    private int captureSource;
    /**
     * Null until showLeadDialog looks it up, which is why onBackPressed checks it for null.
     */
    private RelativeLayout leadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // On Flyme the camera directory is DCIM itself, plus a Selfie subfolder; elsewhere it is
        // DCIM/Camera.
        if (MeizuUtils.isFlyme()) {
            cameraDir = Environment.getExternalStorageDirectory() + "/DCIM";
            selfieDir = Environment.getExternalStorageDirectory() + "/DCIM/Selfie";
        } else {
            cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
        }
        // The custom folder becomes a camera directory for grouping only when it already exists on
        // storage.
        String customCameraRoot = StorageUtils.getStorageRoot() + "/相机";
        File root = new File(customCameraRoot);
        if (root.exists())
        {
            customCameraDir = customCameraRoot;
        }

		// Views must be found before setListeners attaches handlers to them. The intent extras
		// must be read before any click, because the listeners report captureSource.
		findViews();
		readIntentExtras();
        setListeners();
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
			openFromLead = intent.getBooleanExtra("OPEN_FROM_LEAD", false);
            captureMode  = intent.getIntExtra("CAPTURE_MODE", 0);
            // Mode 0 (edit) gives source 1 and any other mode gives 2; for example CAPTURE_MODE 1
            // gives 2. Without an intent, both stay at their default of 0.
            captureSource = (captureMode == 0)? 1 : 2;
        }
    }

	/**
	 * Fades the tip in from fully transparent over 500 ms. It becomes visible when the fade
	 * starts, and when the fade ends hideTipRunnable is scheduled.
	 */
	private void fadeInFaceTip()
	{
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(faceTipView, "alpha", 0f, 1f);
		fadeAnimator.setDuration(500);
		fadeAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				faceTipView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				// The tip stays fully shown for 2 seconds before hideTipRunnable fades it out;
				// onDestroy removes this pending callback.
				handler.postDelayed(hideTipRunnable, 2000);
			}
		});
		fadeAnimator.start();
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();

        // Loading starts only once the window is attached, so the grid and the no-picture view
        // exist when the results are posted back.
        loadGalleryAsync();
        // If the lead dialog has not been shown yet, after 1 second the visible cells are scanned
        // for a group entry (similarGroup set), and the dialog is shown for the first one found.
        if (AppConfig.isHasShowGalleryGifLeadDialog() == false)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // visibleItemCount stays 0 until onScroll has reported at least once, so
                    // nothing is scanned before the grid has laid out.
                    if (visibleItemCount == 0)
                    {
                        return;
                    }
                    for (int i = firstVisibleItem; i < visibleItemCount; i++)
                    {
                        if (gridAdapter.getPicture(i).similarGroup != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showLeadDialog();
                                }
                            });
                            return;
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        // Paired with registerMediaObserver, so media changes stop scheduling refreshes once the
        // window is gone.
        unregisterMediaObserver();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the loader's in-memory bitmaps when the gallery closes, and only if the loader was
        // initialized.
        if (ImageLoader.getInstance().isInited())
        {
            ImageLoader.getInstance().clearMemoryCache();
        }
		// Drops a pending hide of the face tip, so the fade cannot run against a destroyed
		// activity.
		handler.removeCallbacks(hideTipRunnable);
	}

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep it alive;
     * handleMessage returns early once it has been collected.
     */
    static class GalleryHandler extends Handler
    {
        WeakReference<ActivityGallery> activityRef;

        GalleryHandler(ActivityGallery activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ActivityGallery activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what){

            }
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here,
     * including refreshRunnable and the lead-dialog checks, run on the main thread.
     */
    private GalleryHandler handler = new GalleryHandler(this);

    private void findViews()
    {
        faceTipView     = findViewById(R.id.gallery_face_tip_tv);
        // Forces the tip hidden, so fadeInFaceTip always starts from GONE with alpha 0.
        if (faceTipView.getVisibility() == View.VISIBLE)
        {
            faceTipView.setVisibility(View.GONE);
        }
		noPicView       = findViewById(R.id.gallery_no_pic_tv);
        closeButton     = findViewById(R.id.iv_gallery_close);
        titleView       = findViewById(R.id.tv_gallery_title);
        gridView        = findViewById(R.id.grid_gallery_content);
        folderLayout    = findViewById(R.id.ll_pop_folder_layout);
        folderList      = findViewById(R.id.lv_gallery_folder);
    }

    /**
     * Runs all MediaStore and file checks off the UI thread, then touches views only inside
     * runOnUiThread.
     */
    private void  loadGalleryAsync(){
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // loadFolders must run first. It fills bucketNames and folders, and loadPictures
                // then clears bucketNames and adds the all-pictures entry in front of those
                // folders.
                loadFolders();

                try
                {
                    loadPictures();
                } catch (final IOException e)
                {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // No picture loaded: the grid is hidden and the no-picture text shown. In
                        // that case no adapter, observer or ImageLoadThread is set up.
                        if (allPictures.size() == 0)
                        {
                            gridView.setVisibility(View.GONE);
                            noPicView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            folderAdapter = new FolderAdapter(folders, getApplicationContext());
                            folderList.setAdapter(folderAdapter);
                            // The adapter gets showPictures, the list that loadPictures filled and
                            // grouped, and reports taps back through onPictureChosen and
                            // onPicturesChosen.
                            gridAdapter = new GalleryAdapter(getApplicationContext(), showPictures);
                            gridAdapter.setPictureSelectListener(ActivityGallery.this);
                            gridView.setAdapter(gridAdapter);

                            // Observing starts only after the adapter exists, because a refresh
                            // can rebuild the folders that FolderAdapter shows.
                            registerMediaObserver();

                            // The second pass re-reads every image without the 200-picture cap of
                            // loadPictures and regroups the full list.
                            new ImageLoadThread().start();
                        }
						// Shown whether or not any picture was found.
						if (openFromLead)
						{
							fadeInFaceTip();
						}
					}
                });
            }
        }).start();
    }

    private void unregisterMediaObserver()
    {
        getContentResolver().unregisterContentObserver(mediaObserver);
    }

    private void registerMediaObserver()
    {
        // With notifyForDescendants set to true, changes to any single image URI under the
        // external images table also trigger onChange.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    private void setListeners(){
        closeButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // ActionReporter codes used in this class: 2 close, 3 title tap, 4 single
                        // picture opened, 5 scroll idle, 6 editor returned, 7 multiple pictures
                        // opened; the second value is always captureSource.
                        new ActionReporter().reportAction(2, captureSource);
                        finish();
                    }
                }
        );
        titleView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new ActionReporter().reportAction(3, captureSource);
                        // The title toggles the folder popup, using its visibility as the current
                        // state.
                        if (folderLayout.getVisibility() != View.VISIBLE)
                        {
                            showFolderPopup();
                        } else
                        {
                            hideFolderPopup();
                        }
                    }
                }
        );
        folderList.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Picking a folder rebuilds the grid's list from allPictures, so no new
                        // MediaStore query is made.
                        FolderInfo info = (FolderInfo) folderAdapter.getItem(position);
                        // A folder with count 0 shows the no-picture text instead of the grid.
                        gridView.setVisibility(info.count == 0 ? View.GONE : View.VISIBLE);
                        noPicView.setVisibility(info.count == 0 ? View.VISIBLE : View.GONE);
                        // The all-pictures entry is recognized by comparing its name with the
                        // string resource; allPictures is reindexed and shown without regrouping.
                        if (getResources().getString(R.string.gallery_all_pic_title).equals(info.name))
                        {
                            updateIndexes(allPictures);
                            gridAdapter.setPictures(allPictures);
                            gridAdapter.notifyDataSetChanged();

                        }
                        else
                        {
                            // Keeps only the pictures of this bucket, in the order of allPictures,
                            // and numbers them from 0 as they are added.
                            List<GalleryPicture> list = new ArrayList<>();
                            int index = 0;
                            for (GalleryPicture pic : allPictures)
                            {
                                if (pic.bucketName != null && pic.bucketName.equals(info.name))
								{
									pic.index = index;
									list.add(pic);
									index++;
								}
                            }
                            // The indexes must equal the positions before insertPictureGroups,
                            // which places each group entry by the index of its last member.
                            updateIndexes(list);
                            // A single folder is regrouped on its own list, replacing
                            // pictureGroups for the whole screen, under the lock ImageLoadThread
                            // groups under.
                            synchronized (ActivityGallery.this)
                            {
                                groupSimilarPictures(list);
                                insertPictureGroups(list);
                            }
                            gridAdapter.setPictures(list);
                            gridAdapter.notifyDataSetChanged();
                        }
                        // Returns to the top, because the new list can be much shorter than the
                        // old scroll position.
                        gridView.smoothScrollToPositionFromTop(0,0,300);

            			// With the DCIM flag on, the folder named DCIM is titled as the camera;
            			// otherwise the folder named Camera is. The entry with an empty dirPath
            			// always gets the all-pictures title, and any other folder shows its own
            			// name.
            			if (ConfigFlags.isDcimNameEnabled())
				{
					if ("DCIM".equals(info.name))
                            {
                                titleView.setText(getResources().getString(R.string.gallery_camera_title));
                            } else if ("".equals(info.dirPath))
                            {
                                titleView.setText(getResources().getString(R.string.gallery_all_pic_title));
                            }
                            else
                            {
                                titleView.setText(info.name);
                            }
                        }
                        else
                        {
                            if ("Camera".equals(info.name))
                            {
                                titleView.setText(getResources().getString(R.string.gallery_camera_title));
                            }
                            else if ("".equals(info.dirPath))
                            {
                                titleView.setText(getResources().getString(R.string.gallery_all_pic_title));
                            }
                            else
                            {
                                titleView.setText(info.name);
                            }
						}
						// Stored so that later reloads (ImageLoadThread and loadPictures) know
						// which bucket is selected.
						selectedFolder = info;
                        Drawable drawable = getApplication().getResources().getDrawable(R.drawable.ic_gallery_pack_up_folder);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titleView.setCompoundDrawables(null, null, drawable, null);
						hideFolderPopup();
					}
                }
        );
        // The scroll listener tells the adapter when a fling is in progress, reports when
        // scrolling stops, and offers the lead dialog.
        gridView.setOnScrollListener(new GridView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only a fling sets the scrolling flag; touch scrolling and idle both clear it.
                if (scrollState == SCROLL_STATE_FLING)
                {
                    if (gridAdapter != null)
                    {
                        gridAdapter.setScrolling(true);
                    }
                } else
                {
                    if (gridAdapter != null)
                    {
                        gridAdapter.setScrolling(false);
                    }
                }
                // When scrolling stops, the cells from firstVisibleItem to firstVisibleItem +
                // visibleItemCount - 1 are checked, and the lead dialog is posted 10 ms later for
                // the first group entry found.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    new ActionReporter().reportAction(5, captureSource);

                    if (AppConfig.isHasShowGalleryGifLeadDialog() == false)
                    {
                        for (int i = firstVisibleItem; i < visibleItemCount + firstVisibleItem; i++)
                        {
                            if (gridAdapter.getPicture(i).similarGroup != null)
                            {
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showLeadDialog();
                                    }
                                }, 10);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisiblePosition, int visibleCellCount, int totalItemCount)
            {

                // Cached for the lead-dialog checks, which run outside this callback.
                firstVisibleItem = firstVisiblePosition;
                visibleItemCount = visibleCellCount;
            }
        });
    }

	/**
	 * Makes each picture's index equal its position in the given list; for example the third
	 * element gets index 2.
	 */
	private void updateIndexes(List<GalleryPicture> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			list.get(i).index = i;
		}
	}

	/**
	 * Fades the face tip out over 500 ms and sets it GONE whether the fade ends or is cancelled,
	 * so it never stays half visible.
	 */
	private Runnable hideTipRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(faceTipView, "alpha", 1f, 0f);
			fadeAnimator.setDuration(500);
			fadeAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					faceTipView.setVisibility(View.GONE);
					super.onAnimationEnd(animation);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
					super.onAnimationCancel(animation);
					faceTipView.setVisibility(View.GONE);
				}
			});
			fadeAnimator.start();
		}
	};

    /**
     * One row of the folder popup. name is the bucket display name, coverPath the newest image's
     * path, dirPath the parent directory of that image, and count the number of its images that
     * still exist on disk. The all-pictures entry uses an empty dirPath.
     */
    public class FolderInfo
    {
        public String name;
        public String coverPath;
        public String dirPath;
        public int    count;
    }

	/**
	 * Rebuilds folders with one MediaStore query per bucket name. Folder order follows the
	 * iteration order of the HashSet, not any date.
	 */
	private void loadFolders()
	{
		loadBucketNames();
		folders.clear();
		// Iterates over a toArray copy, because another thread may add names to bucketNames while
		// this loop runs.
		for (Object bucketName : bucketNames.toArray())
		{
			Uri imagesContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Only jpeg, png and jpg rows of this bucket are read, newest modification first, so
			// the first row supplies the name and the cover.
			Cursor cursor = getContentResolver().query(imagesContentUri, null,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? and (" + MediaStore.Images.Media.MIME_TYPE +" = ? or "+ MediaStore.Images.Media.MIME_TYPE +" = ? or "+ MediaStore.Images.Media.MIME_TYPE +" = ?) ",
					new String[]{bucketName.toString(), "image/jpeg", "image/png", "image/jpg"},
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null)
			{
				FolderInfo folder = new FolderInfo();
				// An empty cursor adds no folder. The cover comes from the first row even if that
				// file is gone, while count includes only files that still exist.
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					folder.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					folder.coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					folder.dirPath = new File(folder.coverPath).getParent();
					int count = 0;
					do
					{
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File file = new File(path);
						if (file.exists())
						{
							count++;
						}
					} while (cursor.moveToNext());

					folder.count = count;

					if (folder.count == 0)
					{
						folder.coverPath = null;
					}
					// A bucket whose files are all missing from disk is left out of the popup.
					if (folder.count != 0)
					{
						folders.add(folder);
					}
				}
			}

			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

    /**
     * Adds each non-null bucket display name of the external images to bucketNames. It never
     * clears the set, so names from earlier calls stay.
     */
    private void loadBucketNames()
    {
        Uri imagesContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Putting DISTINCT inside the projection makes the provider return each bucket name once.
        String[] projection = {"DISTINCT " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        Cursor cursor = getContentResolver().query(imagesContentUri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            do
            {
                if (cursor.getString(columnIndex) != null)
                {
                    bucketNames.add(cursor.getString(columnIndex));
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
        {
            cursor.close();
        }
    }

	/**
	 * Counts the rows of its image query whose file still exists on disk. refreshRunnable compares
	 * this count with allPictures.size().
	 */
	private int countImages()
	{
		int count = 0;
		Uri imagesContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = getContentResolver().query(imagesContentUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? and " + MediaStore.Images.Media.DATE_MODIFIED + "!=  ?",
				new String[]{"image/jpeg", "image/png", "image/jpg", "null"}
				, null);

		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do
				{
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					File file = new File(path);
					if (file.exists())
					{
						count++;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return count;
	}

    /**
     * First loading pass. It fills allPictures and showPictures from one query, newest first, then
     * adds the all-pictures folder entry and groups showPictures.
     */
    private void loadPictures() throws IOException
    {
        // bucketNames is cleared here, after loadFolders has used it, and is refilled from the
        // pictures actually kept.
        allPictures.clear();
        showPictures.clear();
        bucketNames.clear();
        final Uri imagesContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_TAKEN};
        Cursor cursor = getContentResolver().query(imagesContentUri, projection
                , MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? and " + MediaStore.Images.Media.DATE_MODIFIED + "!= ? "
                , new String[]{"image/jpeg", "image/png", "image/jpg", "null"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                int count = 0;
                boolean isAllPic = true;
                String bucketName = "";
                // With no selection yet, or with the all-pictures entry selected, every picture
                // goes to showPictures; otherwise only the selected bucket's pictures do.
                if (selectedFolder == null)
                {
                    isAllPic = true;
                } else
                {
                    bucketName = selectedFolder.name;
                    isAllPic = bucketName.equals("所有图片");
                }
                cursor.moveToFirst();

                do
                {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    // In a do-while, continue jumps to the moveToNext() condition, so a missing
                    // file is skipped without stopping the loop.
                    if (!file.exists())
                    {
                        continue;
                    }

                    if (cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) != null)
					{
						GalleryPicture image = new GalleryPicture();
						// count only grows when a picture joins showPictures, so index is that
						// picture's position in showPictures, the list that is grouped below.
						image.index = count;
						image.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						image.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						image.dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
						image.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
						// An unreadable file leaves width and height null, as in ImageLoadThread.
						try
						{
							image.width = new ExifInterface(image.path).getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
							image.height = new ExifInterface(image.path).getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						// Rebuilt from kept pictures only, so a bucket whose rows all have missing
						// files drops out.
						bucketNames.add(image.bucketName);
						allPictures.add(image);
						if (isAllPic)
						{
							showPictures.add(image);
							count++;
						} else
						{
							if (image.bucketName.equals(bucketName))
							{
								showPictures.add(image);
								count++;
							}
						}
					}
                    // Stops once more than 200 pictures are shown: the break comes right after the
                    // 201st is added. ImageLoadThread later loads the rest.
                    if (count > 200)
                    {
                        break;
                    }
                } while (cursor.moveToNext());
            }

            // folders is non-empty only when loadFolders found a bucket with existing files; only
            // then is a cover chosen and showPictures grouped.
            if (folders.size() != 0)
            {
                FolderInfo allPicturesFolder = new FolderInfo();
                allPicturesFolder.dirPath = "";
                if (allPictures.size() == 0)
                {
                    allPicturesFolder.coverPath = null;
                } else
                {
                    allPicturesFolder.coverPath = allPictures.get(0).path;
                }
                // This count is the raw number of rows from the query, which can include rows with
                // missing files or a null bucket that were skipped above.
                allPicturesFolder.count = cursor.getCount();
                allPicturesFolder.name = "所有图片";
                this.folders.add(0, allPicturesFolder);
                if (selectedFolder == null)
                {
                    selectedFolder = folders.get(0);
                }
                long tick = System.currentTimeMillis();
                // Runs without the lock; on the first load it finishes before ImageLoadThread is
                // started.
                groupSimilarPictures(showPictures);
				insertPictureGroups(showPictures);
			} else
            {
                // Without folders, the popup still gets an all-pictures entry with count 0 and no
                // cover.
                FolderInfo allPicturesFolder = new FolderInfo();
                allPicturesFolder.dirPath = "";
                allPicturesFolder.coverPath = null;
                allPicturesFolder.count = 0;
                allPicturesFolder.name = "所有图片";
                this.folders.add(0, allPicturesFolder);
                if (selectedFolder == null)
                {
                    selectedFolder = folders.get(0);
                }
            }
            cursor.close();
        }
    }

	/**
	 * Group entries built by the last groupSimilarPictures call and consumed by
	 * insertPictureGroups. It is shared across threads and reported by ImageLoadThread, so the
	 * callers that can overlap hold the lock on the activity.
	 */
	private List<GalleryPicture> pictureGroups = new ArrayList<>();
	/**
	 * Walks the list in order and keeps two runs at once: pictures with a capture time (dateTaken
	 * not -1) match the run's first picture by dateTaken and by size, and pictures without one
	 * match by dateModified alone. A run that reaches 5 members is closed as a group. A run broken
	 * by a picture that does not match is kept only if it has at least 2 members. Each group
	 * becomes a new GalleryPicture whose similarGroup is the run.
	 */
	private void groupSimilarPictures(List<GalleryPicture> pictures)
	{
		pictureGroups.clear();
		GalleryPicture picAnchor = null; //以时间为依据的相似照片分组相关变量
		List<GalleryPicture> picsSimilar = null; //以时间为依据的相似照片分组相关变量
		GalleryPicture picGroupPic = null; //以时间为依据的相似照片分组相关变量
		List<GalleryPicture> picsSimilarWithoutTake = null; //照片分组相关变量
		GalleryPicture picWithoutTake = null; //照片分组相关变量
		GalleryPicture picAnchorWithoutTake = null; //照片分组相关变量

		for (GalleryPicture pic : pictures)
		{
			// Group entries inserted earlier may have no path; they are skipped so they cannot
			// join a run.
			if (pic.path == null)
			{
				continue;
			}

			// Only pictures stored directly in a camera directory can be grouped.
			if (new File(pic.path).getParent().equals(cameraDir)
					|| new File(pic.path).getParent().equals(selfieDir)
					|| new File(pic.path).getParent().equals(customCameraDir))
            {
                // A dateTaken of -1 sends the picture to the second run, which uses dateModified.
                if (pic.dateTaken != -1)
                {
                    if (picAnchor == null)
                    {
                        picsSimilar = new ArrayList<>();
                        picsSimilar.add(pic);
                        picGroupPic = new GalleryPicture();
                        picAnchor = pic;
                    } else
                    {
                        // Each picture is compared with the first picture of the run (the anchor),
                        // not with the previous one, so a run spans at most the threshold from its
                        // start.
                        boolean isTheSame = isSameTime(picAnchor, pic, true) && isSameSize(picAnchor, pic);
                        if (isTheSame)
                        {
                            picsSimilar.add(pic);
                            // At 5 members the group is closed and the anchor cleared, so the next
                            // matching picture starts a new run.
                            if (picsSimilar.size() >= 5)
                            {
                                picGroupPic.similarGroup = picsSimilar;
                                pictureGroups.add(picGroupPic);
                                picAnchor = null;
                                picsSimilar = null;
                            }
                        } else
                        {
                            // The picture that breaks the run is not made the new anchor. For
                            // example, with A, B and C where B matches A and C does not, [A, B] is
                            // kept, and D starts the next run.
                            if (picsSimilar.size() > 1)
                            {
                                picGroupPic.similarGroup = picsSimilar;
                                pictureGroups.add(picGroupPic);
                            }
                            picsSimilar = null;
                            picAnchor = null;
                        }
                    }
                } else
                {
                    if (picAnchorWithoutTake == null)
                    {
                        picsSimilarWithoutTake = new ArrayList<>();
                        picsSimilarWithoutTake.add(pic);
                        picWithoutTake = new GalleryPicture();
                        picAnchorWithoutTake = pic;
                    } else
                    {
                        boolean sameTimeAsAnchor = isSameTime(picAnchorWithoutTake, pic, false);
                        if (sameTimeAsAnchor)
                        {
                            picsSimilarWithoutTake.add(pic);
                            if (picsSimilarWithoutTake.size() >= 5)
                            {
                                picWithoutTake.similarGroup = picsSimilarWithoutTake;
                                pictureGroups.add(picWithoutTake);
                                picAnchorWithoutTake = null;
                                picsSimilarWithoutTake = null;
                            }
                        } else
                        {
                            if (picsSimilarWithoutTake.size() > 1)
                            {
                                picWithoutTake.similarGroup = picsSimilarWithoutTake;
                                pictureGroups.add(picWithoutTake);
                            }
                            picAnchorWithoutTake = null;
                            picsSimilarWithoutTake = null;
                        }
                    }
                }
            } else
			{
				// A picture from any other directory closes both open runs that have at least 2
				// members; a lone anchor is left open.
				if (picsSimilar != null && picsSimilar.size() > 1)
				{
					picGroupPic.similarGroup = picsSimilar;
					pictureGroups.add(picGroupPic);
					picAnchor = null;
					picsSimilar = null;
				}
				if (picsSimilarWithoutTake != null && picsSimilarWithoutTake.size() > 1)
				{
					picWithoutTake.similarGroup = picsSimilarWithoutTake;
					pictureGroups.add(picWithoutTake);
					picAnchorWithoutTake = null;
					picsSimilarWithoutTake = null;
				}
			}
		}

	}

	/**
	 * Inserts each group entry right after its last member. groupIndex starts at 1 and grows by
	 * one per insertion, to account for the entries already added in front. Example: groups ending
	 * at index 3 and at index 9 are inserted at positions 4 and 11, because the second group's
	 * last member has moved from 9 to 10. This requires index to equal the position before any
	 * insertion, with groups in ascending order.
	 */
	private void insertPictureGroups(List<GalleryPicture> pictures)
	{
		int groupIndex = 1;
		for (GalleryPicture albumPic : pictureGroups)
		{
			if (albumPic.similarGroup == null || albumPic.similarGroup.size() <= 0)
			{
				continue;
			}
			int lastIndex = albumPic.similarGroup.get(albumPic.similarGroup.size() - 1).index + groupIndex + 1;
			// When the slot would be at or past the end of the list, this group and all later ones
			// are skipped.
			if (lastIndex > pictures.size())
			{
				return;
			}
			pictures.add(albumPic.similarGroup.get(albumPic.similarGroup.size() - 1).index + groupIndex, albumPic);
			groupIndex++;
		}
	}

    private boolean isSameSize(GalleryPicture anchor, GalleryPicture pic)
    {
        // width and height come from EXIF as strings; a missing tag (null) never matches.
        return anchor.width != null && anchor.width.equals(pic.width) && anchor.height != null && anchor.height.equals(pic.height);
    }

    /**
     * true compares dateTaken and false compares dateModified; the absolute difference makes the
     * order of the two arguments irrelevant.
     */
    private boolean isSameTime(GalleryPicture anchor, GalleryPicture pic,boolean useDateTaken)
    {
        long timeApart;
        if (useDateTaken)
        {
            timeApart = pic.dateTaken - anchor.dateTaken;
        } else
        {
            timeApart = pic.dateModified - anchor.dateModified;
        }
        return Math.abs(timeApart) <= 5*1000 ; //at most five seconds apart
    }

    /**
     * Second loading pass. It builds loadedPictures from every existing image with a bucket name,
     * groups that list and adds the all-pictures folder entry if it is missing. The UI thread then
     * copies the list into showPictures and allPictures.
     */
    class ImageLoadThread extends Thread
    {
        @Override
        public void run()
        {
            Uri imagesContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_TAKEN};
            Cursor cursor = getContentResolver().query(imagesContentUri, filePathColumn
                    , MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? and " + MediaStore.Images.Media.DATE_MODIFIED + "!= ? "
                    , new String[]{"image/jpeg", "image/png", "image/jpg", "null"}
                    , MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    int count = 0;
                    // Relies on selectedFolder having been set by loadPictures or a folder tap
                    // before this thread starts.
                    String bucketName = selectedFolder.name;
                    // The lock matches the UI-thread read of loadedPictures below, so the list is
                    // not cleared while the UI copies it.
                    synchronized (ActivityGallery.this)
                    {
                        loadedPictures.clear();
                    }
                    loadedShowPictures.clear();
                    cursor.moveToFirst();
                    do
                    {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        File file = new File(path);
                        // continue goes to moveToNext(), so rows with a missing file or a null
                        // bucket are dropped and the loop goes on.
                        if (!file.exists())
                        {
                            continue;
                        }
                        if (cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) == null)
                        {
                            continue;
                        }
                        GalleryPicture image = new GalleryPicture();
                        // count grows for every kept picture, so index equals the position in
                        // loadedPictures, as insertPictureGroups needs. There is no 200 cap here.
                        image.index = count;
                        image.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        image.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        image.dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                        image.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

                        try
                        {
                            ExifInterface exif = new ExifInterface(image.path);
                            image.width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                            image.height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        bucketNames.add(image.bucketName);
                        // Added under the lock, because the UI thread may be reading
                        // loadedPictures.
                        synchronized (ActivityGallery.this)
                        {
                            loadedPictures.add(image);
                        }
                        count++;
                        // Pictures of the selected bucket also go to loadedShowPictures.
                        if (image.bucketName.equals(bucketName))
                        {
                            loadedShowPictures.add(image);
                        }

                    } while (cursor.moveToNext());
                }
                // After reloadFolders has cleared folders there is no all-pictures entry. On the
                // first load, loadPictures already added one, so this check prevents a duplicate.
                boolean isAllPictures = false;
                for (FolderInfo info : folders)
                {
                    if (info.name != null && info.name.equals("所有图片"))
                    {
                        isAllPictures = true;
                        break;
                    }
                }
                // Shares pictureGroups with the folder click handler, which groups under the same
                // lock.
                synchronized (ActivityGallery.this)
                {
                    groupSimilarPictures(loadedPictures);
					insertPictureGroups(loadedPictures);
                }
                // Builds the all-pictures entry as loadPictures does, with its count taken from
                // the raw row count.
                if (!isAllPictures)
                {
                    if (folders.size() != 0)
                    {
                        FolderInfo folderAll = new FolderInfo();
                        folderAll.dirPath = "";
                        if (loadedPictures.size() == 0)
                        {
                            folderAll.coverPath = null;
                        } else
                        {
                            folderAll.coverPath = loadedPictures.get(0).path;
                        }
						folderAll.count = cursor.getCount();
                        folderAll.name = "所有图片";
                        folders.add(0, folderAll);
                        if (selectedFolder == null)
                        {
                            selectedFolder = folders.get(0);
                        }
                    } else
                    {
                        FolderInfo folderAll = new FolderInfo();
                        folderAll.dirPath = "";
                        folderAll.coverPath = null;
                        folderAll.count = 0;
                        folderAll.name = "所有图片";
                        folders.add(0, folderAll);
                        if (selectedFolder == null)
                        {
                            selectedFolder = folders.get(0);
                        }
                    }
                }
                cursor.close();
                // Views and the adapter's list change only on the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (ActivityGallery.this)
                        {
                            if (loadedPictures.size() == 0)
                            {
                                gridView.setVisibility(View.GONE);
                                noPicView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // showPictures is the adapter's list, so its contents are replaced
                                // in place and the adapter keeps the same list.
                                showPictures.clear();
                                showPictures.addAll(loadedPictures);
                                // After 500 ms the adapter is notified, allPictures takes the new
                                // list, and a scan report is sent.
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        gridAdapter.notifyDataSetChanged();
                                        // From here on allPictures holds the full list, including
                                        // group entries, which the folder filter and
                                        // refreshRunnable then read.
                                        allPictures.clear();
                                        allPictures.addAll(loadedPictures);
                                        int filterCount = 0;
                                        for (GalleryPicture pic : loadedPictures)
                                        {
                                            if (pic.path == null)
                                            {
                                                continue;
                                            }
                                            // Counts the pictures stored directly in cameraDir;
                                            // the report pairs this with the number of groups.
                                            if (cameraDir.equals(new File(pic.path).getParent()))
                                            {
                                                filterCount++;
                                            }
                                        }
                                        new ScanReporter().reportScan(
                                                filterCount, pictureGroups.size());
                                    }
                                },500);
                            }
                        }
                    }
                });
            }
        }
	}
	/**
	 * loadedShowPictures and loadedPictures are filled by ImageLoadThread; loadedPictures is
	 * guarded by the lock on the activity.
	 */
	private List<GalleryPicture> loadedShowPictures = new ArrayList<>();
	private List<GalleryPicture> loadedPictures = new ArrayList<>();

    /**
     * Opens a tapped picture. If the file no longer exists, a short toast is shown and the folders
     * and pictures are reloaded.
     */
    @Override
    public void onPictureChosen(String path)
    {
        if (new File(path).exists())
     		{
			// When opened from the lead, the emoji editor always gets the sticker item passed in
			// as MAPPING_SELECT_ITEM, whatever captureMode is.
			if (openFromLead)
			{
                new ActionReporter().reportAction(4, captureSource);

                PictureExtras pictureExtras = new PictureExtras();
				EffectInfo mappingItem = getIntent().getParcelableExtra("MAPPING_SELECT_ITEM");
				pictureExtras.setStickerRecord(mappingItem);
				openEmojiEditor(path,false,2,pictureExtras);
            }
            else
			{
			    // Mode 0 opens the edit screen and also sends an edit report, and mode 1 opens the
			    // emoji editor. Any other mode does nothing.
			    if (captureMode == 0) {
                    new ActionReporter().reportAction(4, captureSource);
                    openEditor(path, false, 2, new PictureExtras());
                    new EditReporter().report(1);
                }
                else if (captureMode == 1)
                {
                    new ActionReporter().reportAction(4, captureSource);
                    openEmojiEditor(path, false, 2, new PictureExtras());
                }
            }
        }
         else
        {
            Toast.makeText(getApplicationContext(),"照片未找到",Toast.LENGTH_SHORT).show();
            reloadFolders();
        }
    }

	/**
	 * Several chosen pictures always open the emoji screen in multi-picture mode.
	 */
	@Override
	public void onPicturesChosen(List<GalleryPicture> pictures)
	{
        new ActionReporter().reportAction(7, captureSource);
        PictureExtras pictureExtras = new PictureExtras();
		// The raw cast needs the adapter to pass an ArrayList at runtime; any other List type
		// throws ClassCastException.
		openMultiEditor((ArrayList)pictures,false,2,pictureExtras);
	}

	/**
	 * openEditor, openMultiEditor and openEmojiEditor all start their screens with request code 1,
	 * which onActivityResult matches.
	 */
	private void openEditor(String path, boolean isDeletePic,int fromType,PictureExtras extras)
	{
		Intent intent = new Intent(this, PictureEditorActivity.class);
		intent.putExtra("extra_picture_path", path);
		intent.putExtra("extra_delete_picture", isDeletePic);
		intent.putExtra("extra_from_type", fromType);
		intent.putExtra("extra_picture_info", extras);
		startActivityForResult(intent,1);
    }
	private void openMultiEditor(ArrayList<GalleryPicture> pictures, boolean isDeletePic,int fromType, PictureExtras extras)
	{
		Intent intent = new Intent(this, ActivityPicEmojiEdit.class);
		intent.putExtra("EXTRA_IS_MULTI_PIC_EMOJI",true);
		intent.putParcelableArrayListExtra("EXTRA_PICTURE_LIST",pictures);
		intent.putExtra("extra_delete_picture", isDeletePic);
		intent.putExtra("extra_from_type", fromType);
		intent.putExtra("extra_picture_info", extras);
		startActivityForResult(intent,1);
    }

    /**
     * Reports code 6 whenever a screen started with request code 1 returns, whatever its result
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
		{
            new ActionReporter().reportAction(6, captureSource);
        }
	}

	private void openEmojiEditor(String path, boolean isDeletePic,int fromType,PictureExtras extras)
	{
		Intent intent = new Intent(this,ActivityPicEmojiEdit.class);
		intent.putExtra("extra_picture_path", path);
		intent.putExtra("extra_delete_picture", isDeletePic);
		intent.putExtra("extra_from_type", fromType);
		intent.putExtra("extra_picture_info", extras);
		startActivityForResult(intent,1);
	}

	/**
	 * loadFolders runs synchronously on the calling thread, and the picture reload runs on a new
	 * ImageLoadThread, which also restores the all-pictures entry that loadFolders clears.
	 */
	private void reloadFolders()
	{
		loadFolders();
		new ImageLoadThread().start();
	}

    /**
     * Back first closes the folder popup, then the lead dialog, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (folderLayout.getVisibility() == View.VISIBLE){
            hideFolderPopup();
        }
        else if(leadDialog!=null && leadDialog.getVisibility() == View.VISIBLE)
        {
        	hideLeadDialog();
        }
        else
        {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Slides the folder popup up from the screen's full height to its resting place in 200 ms,
     * showing it and switching the title arrow icon when the slide starts.
     */
    private void showFolderPopup() {
        WindowManager wm = getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);

        int height = point.y;
        AnimatorListenerAdapter listener =new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                folderLayout.setVisibility(View.VISIBLE);
                Drawable drawable = getApplication().getResources().getDrawable(R.drawable.ic_gallery_carry_out_folder);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, drawable, null);
            }
        };
        AnimatorUtils.animateTranslation(listener,200, folderLayout, "translationY",  height,0);
    }

    /**
     * Slides the popup down by the screen height in 200 ms, switching the title arrow back when
     * the slide starts.
     */
    private void hideFolderPopup() {
        WindowManager wm = getWindowManager();
        int height = 0;
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        height = point.y;
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Drawable drawable = getApplication().getResources().getDrawable(R.drawable.ic_gallery_pack_up_folder);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, drawable, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                folderLayout.setVisibility(View.GONE);
                // Once hidden, the popup's translation is reset so the view rests at its layout
                // position.
                folderLayout.setTranslationY(0);
            }
        };
        AnimatorUtils.animateTranslation(listener, 200, folderLayout, "translationY", 0, height);
    }

	/**
	 * Shows the one-time guide about grouped pictures. The flag is saved first, so the scroll and
	 * attach checks do not post it again.
	 */
	private void showLeadDialog()
	{
        AppConfig.setHasShowGalleryGifLeadDialog(true);
        leadDialog = findViewById(R.id.gallery_gif_lead_dialog);
        leadDialog.setVisibility(View.VISIBLE);
        TextView leadContentText = findViewById(R.id.content);
        leadContentText.setText(getResources().getString(R.string.gallery_emoji_lead));
		Button configButton = leadDialog.findViewById(R.id.gallery_gif_lead_config_btn);
		configButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						hideLeadDialog();
					}
				}
		);
		// A tap on the confirm button or on the dialog's own area dismisses it with the same fade.
		leadDialog.setOnClickListener (
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						hideLeadDialog();
					}
				}
		);

		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(leadDialog, "alpha", 0f, 1f);
		fadeAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationCancel(animation);
				leadDialog.clearAnimation();
			}
	    });

		fadeAnimator.setDuration(200);
		fadeAnimator.start();
    }

	/**
	 * Fades the guide out over 200 ms and sets it GONE only when the fade ends.
	 */
	private void hideLeadDialog()
	{
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(leadDialog, "alpha", 1f, 0f);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationCancel(animation);
                leadDialog.clearAnimation();
				leadDialog.setVisibility(View.GONE);
            }
        });

		fadeAnimator.setDuration(200);
		fadeAnimator.start();
    }

    /**
     * Debounces media changes. Each change schedules refreshRunnable 3 seconds later, and a change
     * within 3 seconds of the previous one first cancels the pending run. For example, changes at
     * 0, 1 and 2 seconds give a single refresh at about 5 seconds.
     */
    private ContentObserver mediaObserver = new ContentObserver(new Handler())
    {

        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            super.onChange(selfChange, uri);

            if (System.currentTimeMillis() - lastChangeTime < 3000)
            {
                handler.removeCallbacks(refreshRunnable);
            }
            handler.postDelayed(refreshRunnable, 3000);
            lastChangeTime = System.currentTimeMillis();

        }
    };

    /**
     * Set while refreshRunnable is working, so a second run that starts then returns at once.
     */
    private boolean refreshing = false;
	/**
	 * Runs on the main thread through handler. It counts the existing images on disk and calls
	 * reloadFolders when that count differs from allPictures.size().
	 */
	public Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
            if (refreshing)
            {
                return;
            }
			refreshing = true;
			// Any images found bring the grid back, in case the no-picture view was showing.
			int count = countImages();
			if (count != 0)
			{
				noPicView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}

			if (allPictures == null)
			{
				refreshing = false;
				return;
			}
			else if (count != allPictures.size())
			{
				reloadFolders();
			}
			refreshing = false;
		}
	};

	/**
	 * Time in milliseconds of the last onChange, used for the 3-second debounce window.
	 */
	private long lastChangeTime = 0;
}
