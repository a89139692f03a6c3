/*
 * Shows the gallery's folders as list rows, each with the folder's name, its picture count and a
 * cover picture loaded from a file path by Universal Image Loader. The display options are built
 * once in the constructor and shared by every row. A recycled row view is bound again rather than
 * inflated anew.
 */
package com.alterel.xcamera.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.activity.ActivityGallery.FolderInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * The gallery's folder list: each folder's cover picture, name and picture count.
 */
public class FolderAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given, not copied, so the adapter always reads its current
     * contents.
     */
    private final List<FolderInfo> folders;
    private final Context context;
    private final DisplayImageOptions displayOptions;

    public FolderAdapter(List<FolderInfo> folders, Context context) {
        this.folders = folders;
        this.context = context;
        // Covers are cached in memory, turned by their EXIF orientation and scaled to fit the view
        // exactly. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. The placeholder
        // shows while a cover loads.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_gallery_item_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_folder_item, parent, false);
        }
        FolderInfo folder = folders.get(position);
        ((TextView) view.findViewById(R.id.tv_folder_name)).setText(folder.name);
        ((TextView) view.findViewById(R.id.tv_folder_count)).setText(String.valueOf(folder.count));
        ImageView coverView = view.findViewById(R.id.iv_folder_cover);
        if (folder.coverPath == null) {
            // A recycled row may still be loading an earlier folder's cover. Cancelling that load
            // keeps it from later replacing this placeholder.
            ImageLoader.getInstance().cancelDisplayTask(coverView);
            coverView.setImageResource(R.drawable.ic_gallery_item_bg);
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(folder.coverPath),
                    coverView, displayOptions);
        }
        return view;
    }
}
