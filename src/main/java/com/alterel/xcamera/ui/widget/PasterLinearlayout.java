package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.model.PasterGroup;
import com.alterel.xcamera.ui.model.PasterItem;
import com.alterel.xcamera.util.DimenUtils;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class PasterLinearlayout extends LinearLayout
        implements View.OnClickListener {
    private PasterAdapter adapter;

    /**
     * Null until setCallback is called; while it is null, taps are ignored in both click paths.
     */
    private OnPasterClickListener callback;

    public interface OnPasterClickListener {
        public void onClick(int groupId, int itemId);
    }

    /**
     * Expects the clicked view's tag to be a PasterItem, as getView sets on grid cells; a view
     * tagged with anything else fails the cast.
     */
    @Override
    public void onClick(View view) {
        if (callback != null) {
            PasterItem item = (PasterItem) view.getTag();
            callback.onClick(item.groupId, item.itemId);
        }

    }

    public PasterLinearlayout(Context context) {
        super(context);
    }

    public PasterLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(OnPasterClickListener callback) {
        this.callback = callback;
    }

    /**
     * Null groups and groups with a null or empty item list add nothing, so a title never appears
     * without a grid under it.
     */
    public void showGroup(PasterGroup group) {
        if (group == null) {
            return;
        }

        if (group.items != null && group.items.size() > 0) {
            addTitle(group.title);
            addPasterGrid(group.id, group.items, group.title);
        }

    }

    private void addPasterGrid(int id, ArrayList<PasterItem> items, String title) {
        ExpandedGridView gridView = new ExpandedGridView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setNumColumns(4);
        // Displays at exactly 1.5 density (hdpi) get 18dp gaps both ways; every other density gets
        // 26dp horizontal and 27dp vertical gaps.
        if (getResources().getDisplayMetrics().density == 1.5f) {
            gridView.setHorizontalSpacing(DimenUtils.dpToPx(18));
            gridView.setVerticalSpacing(DimenUtils.dpToPx(18));
        } else {
            gridView.setHorizontalSpacing(DimenUtils.dpToPx(26));
            gridView.setVerticalSpacing(DimenUtils.dpToPx(27));
        }

        // A transparent selector suppresses the grid's default pressed highlight on cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The field keeps only the latest grid's adapter, so releaseImages covers only the group
        // shown last.
        adapter = new PasterAdapter(getContext(), items);
        gridView.setAdapter(adapter);

        // The grid is tagged with the bare title and its title view with the title plus "_title",
        // so the two differ by tag; two groups sharing a title also share these tags.
        gridView.setTag(title);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // The tag is the PasterItem that getView bound to this cell most recently, so
                    // a recycled cell reports its current item.
                    PasterItem item = (PasterItem) view.getTag();
                    callback.onClick(item.groupId, item.itemId);
                }
            }
        });
        addView(gridView);
    }

    public void releaseImages() {
        if (adapter != null) {
            adapter.releaseImages();
        }
    }

    private void addTitle(String title) {
        View view = inflate(getContext(), R.layout.tiezhi_title_layout, null);
        TextView groupTitleView = view.findViewById(R.id.tiezhi_title_tv);
        groupTitleView.setText(title);
        view.setTag(String.format("%s_title", title));
        addView(view);
    }

    /**
     * Adapter over one group's items; each cell is a fixed 48dp ImageView, reused when the grid
     * passes back a convertView.
     */
    class PasterAdapter extends BaseAdapter {
        private ArrayList<PasterItem> items;
        private Context context;
        private ImageSize targetSize;
        private DisplayImageOptions displayOptions;
        private int imageSize;

        PasterAdapter(Context context, ArrayList<PasterItem> items) {
            super();
            this.context = context;
            this.items = items;

            // Images are decoded at 200dp square, larger than the 48dp cell; releaseImages builds
            // its cache key from this same size.
            imageSize = DimenUtils.dpToPx(200);
            targetSize = new ImageSize(imageSize, imageSize);

            displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself rather than the PasterItem; the item is reachable through
         * the cell view's tag.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view;
            if (convertView == null) {
                view = new ImageView(context);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(DimenUtils.dpToPx(48), DimenUtils.dpToPx(48));
                view.setLayoutParams(params);
                view.setAdjustViewBounds(false);
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                view = (ImageView) convertView;
            }
            // The tag must be set on every bind, including reused views, because both click paths
            // read it.
            view.setTag(items.get(position));
            ImageViewAware imageAware = new ImageViewAware(view);
            ImageLoader.getInstance().displayImage("assets://static_mapping/" + items.get(position).name,
                    imageAware, displayOptions, targetSize, null, null);

            return view;
        }

        /**
         * Removes each item's decoded bitmap from the shared memory cache only; a later getView
         * decodes the image again.
         */
        public void releaseImages() {
            MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
            for (PasterItem item : items) {
                String cacheKey = "assets://static_mapping/" + item.name + "_" + imageSize + "x" + imageSize;
                cache.remove(cacheKey);
            }
        }

    }

}
