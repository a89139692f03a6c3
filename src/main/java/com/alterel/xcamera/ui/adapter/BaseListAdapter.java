package com.alterel.xcamera.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items: builds each row once with its holder (kept as the row's
 * tag) and binds it again for every position the row is reused for.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected List<Object> dataList = new ArrayList<>();
    private int itemPosition;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the items and redraws the list. */
    public void setData(List<?> data) {
        // Copies the list, so later changes to the caller's list show only after another setData.
        // Null becomes an empty list.
        dataList = new ArrayList<Object>(data == null ? new ArrayList<>() : data);
        notifyDataSetChanged();
    }

    public int getItemPosition() {
        return itemPosition;
    }

    /**
     * Sets how many blank rows follow the items, so the last items can scroll clear of controls
     * drawn over the bottom of the list.
     */
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Blank rows are counted too: 5 items with itemPosition 2 give 7 rows.
        return dataList.size() + itemPosition;
    }

    @Override
    public Object getItem(int position) {
        // Blank rows have no item. bindViewHolder is still called for those positions and must
        // handle them.
        return position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // A holder is made once per row view. createItemView must return a fresh view, and
        // subclasses must not use the row's tag for anything else.
        if (convertView == null) {
            convertView = createItemView(position, parent);
            holder = createViewHolder(position, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        // Binds on every call, because a reused row still shows the position it last held.
        bindViewHolder(position, holder);
        return convertView;
    }

    protected abstract View createItemView(int position, ViewGroup parent);

    protected abstract BaseViewHolder createViewHolder(int position, View convertView);

    protected abstract void bindViewHolder(int position, BaseViewHolder holder);

    /**
     * Holds a row's view and the child views looked up in it.
     */
    public static class BaseViewHolder {
        public final View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
