/*
 * Fills the gallery grid from a list of GalleryPicture. A picture with a similarGroup shows as a
 * LoopEmojiRecycleImageView with a GIF mark. Any other picture shows as a plain thumbnail loaded
 * by the image loader. Tiles are recycled, so every bind sets which child views show and replaces
 * the tap listener. A tap reports the tile's current picture or group to the listener set through
 * setPictureSelectListener.
 */
package com.alterel.xcamera.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.model.GalleryPicture;
import com.alterel.xcamera.ui.view.LoopEmojiRecycleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * The gallery's thumbnail grid: a tile for each picture, loaded through the image loader, and a
 * looping GIF tile for each group of burst shots. A tap hands the picture's path, or the group's
 * pictures, to the PictureSelectListener.
 */
public class GalleryAdapter extends BaseAdapter {

    /** Told which picture, or which group of pictures, the user tapped. */
    public interface PictureSelectListener {
        void onPictureChosen(String path);

        void onPicturesChosen(List<GalleryPicture> pictures);
    }

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private List<GalleryPicture> pictures;
    private PictureSelectListener pictureSelectListener;
    /**
     * This flag is only read in getView, so a change reaches a group tile the next time that tile
     * is bound.
     */
    private boolean scrolling = false;

    public GalleryAdapter(Context context, List<GalleryPicture> pictures) {
        this.context = context;
        this.pictures = pictures;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_gallery_item_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setPictureSelectListener(PictureSelectListener listener) {
        pictureSelectListener = listener;
    }

    public void setPictures(List<GalleryPicture> pictures) {
        // No notifyDataSetChanged here: the caller has to trigger a redraw for the grid to show
        // the new list.
        this.pictures = pictures;
    }

    /** While the grid flings, group tiles put off loading their frames. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public GalleryPicture getPicture(int position) {
        return pictures.get(position);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_grid_item, parent, false);
        }
        ImageView thumbView = view.findViewById(R.id.iv_gallery_item);
        LoopEmojiRecycleImageView groupView = view.findViewById(R.id.iv_gallery_group);
        View gifMark = view.findViewById(R.id.tv_gallery_gif);
        final GalleryPicture picture = pictures.get(position);
        // A recycled tile may have shown the other kind of picture, so all three views get their
        // visibility on every bind.
        boolean isGroup = picture.similarGroup != null;
        thumbView.setVisibility(isGroup ? View.GONE : View.VISIBLE);
        groupView.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        gifMark.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        if (isGroup) {
            // The current scrolling flag is handed over when the tile is bound, before the group's
            // pictures are given to the view.
            groupView.setFling(scrolling);
            groupView.setPictures(picture.similarGroup);
        } else {
            // A recycled tile that last showed a group has its now hidden group view stopped.
            groupView.stop();
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(picture.path),
                    thumbView, displayOptions);
        }
        // A new listener on each bind replaces the one from the tile's previous position. A tap
        // therefore reports the picture bound now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still hears taps.
                // With none set, a tap does nothing.
                if (pictureSelectListener == null) {
                    return;
                }
                if (picture.similarGroup != null) {
                    pictureSelectListener.onPicturesChosen(picture.similarGroup);
                } else {
                    pictureSelectListener.onPictureChosen(picture.path);
                }
            }
        });
        return view;
    }
}
