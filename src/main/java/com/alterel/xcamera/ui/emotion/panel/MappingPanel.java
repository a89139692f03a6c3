package com.alterel.xcamera.ui.emotion.panel;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.loader.MappingDataFactory;
import com.alterel.xcamera.mapping.request.EmojiRequest;
import com.alterel.xcamera.sticker.cache.EffectCache;
import com.alterel.xcamera.sticker.store.RecordStore;
import com.alterel.xcamera.ui.emotion.callback.EmotionTextCallback;
import com.alterel.xcamera.ui.fragment.BaseFragment;
import com.alterel.xcamera.ui.view.MappingDotView;
import com.alterel.xcamera.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker panel of the camera and the photo and emoji editors: the catalogue's categories as
 * tabs over a grid of their stickers (new ones badged, the picked one marked), "none", a text box
 * while a text sticker is picked, and opacity and progress bars. Picking a sticker loads its
 * config and marks it used in RecordStore; picking it again or "none" takes it off. The host
 * hears of it all through its EmotionTextCallback.
 */
public class MappingPanel extends BaseFragment {
    /** The catalogue: categories, each with its stickers' keys and new flags. */
    private static final String CATALOGUE = "mapping/stickers.json";
    /** The folder each sticker's files (config.json, icon.png, frames) are in, by key. */
    private static final String FOLDER = "mapping/sticker";

    /**
     * Matches stickers by index: stickers.get(i) holds the stickers of categories.get(i), and the
     * tab index points into both.
     */
    private final List<String> categories = new ArrayList<>();
    private final List<List<EffectInfo>> stickers = new ArrayList<>();
    private EmotionTextCallback callback;
    private EffectInfo selected;
    private EmojiData selectedData;
    /**
     * A record handed over before the view existed; it is picked in onCreateView.
     */
    private EffectInfo pending;
    /**
     * The text the user set for the picked text sticker. Null or empty shows the default, and
     * every new pick or clear resets it.
     */
    private String text;
    /**
     * Kept across view rebuilds; showTab in onCreateView restores it.
     */
    private int selectedTab;
    /**
     * Null means the layout's own background is kept.
     */
    private Integer backgroundColor;

    private View root;
    private LinearLayout tabs;
    private TextView textBox;
    private View bars;
    private final BaseAdapter adapter = new StickerAdapter();

    public void setCallback(EmotionTextCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_mapping_panel, container, false);
        tabs = (LinearLayout) root.findViewById(R.id.mapping_panel_tabs);
        textBox = (TextView) root.findViewById(R.id.mapping_panel_text);
        bars = root.findViewById(R.id.mapping_panel_bars);
        if (backgroundColor != null) {
            root.setBackgroundColor(backgroundColor);
        }
        // Re-read on every view build so sticker states come fresh from RecordStore. Must run
        // before the tabs are made, one tab per category.
        loadCatalogue();
        for (int i = 0; i < categories.size(); i++) {
            TextView tab = new TextView(getActivity());
            tab.setText(categories.get(i));
            tab.setPadding(16, 8, 16, 8);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(index);
                }
            });
            tabs.addView(tab);
        }
        GridView grid = (GridView) root.findViewById(R.id.mapping_panel_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EffectInfo info = stickers.get(selectedTab).get(position);
                // Tapping the picked sticker again takes it off.
                if (isPicked(info)) {
                    clear();
                } else {
                    pick(info);
                }
            }
        });
        root.findViewById(R.id.mapping_panel_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });
        root.findViewById(R.id.mapping_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
        textBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only text stickers, and isMappingEditable guarantees selectedData is not null.
                if (callback != null && isMappingEditable()) {
                    callback.onEditMappingText(shownText(), selectedData.getText(), selectedData.getMaxLength(),
                            selectedData.getMaxLines());
                }
            }
        });
        ((SeekBar) root.findViewById(R.id.mapping_panel_alpha)).setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (fromUser && callback != null) {
                    callback.onAlphaChanged(selected, value);
                }
            }
        });
        ((SeekBar) root.findViewById(R.id.mapping_panel_progress)).setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (fromUser && callback != null) {
                    // The cast makes this a float division: 50 on a bar with max 100 gives 0.5,
                    // not 0.
                    callback.onProgressChanged(value / (float) bar.getMax());
                }
            }
        });
        // Shows the kept tab first. A pending record then switches to its own sticker's tab.
        showTab(selectedTab);
        if (pending != null) {
            selectRecord(pending);
        }
        // Restores the text box and bars for a pick kept from an earlier view.
        updateSelection();
        return root;
    }

    /** Reads the catalogue, each sticker's state coming from RecordStore where it keeps one. */
    private void loadCatalogue() {
        categories.clear();
        stickers.clear();
        String json = jp.co.cyberagent.android.gpuimage.AssetLoader.loadText(getActivity(), CATALOGUE);
        // A missing catalogue leaves the panel with no tabs and an empty grid.
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                categories.add(category.getString("name"));
                List<EffectInfo> infos = new ArrayList<>();
                JSONArray entries = category.getJSONArray("stickers");
                for (int j = 0; j < entries.length(); j++) {
                    JSONObject entry = entries.getJSONObject(j);
                    EffectInfo info = new EffectInfo(null);
                    info.setKey(entry.getString("key"));
                    info.setName(entry.getString("key"));
                    info.setFolder(FOLDER);
                    // A state of 1 marks the sticker new, which shows the badge.
                    info.setState(entry.optBoolean("new") ? 1 : 0);
                    info.setUpdateTime(0L);
                    // Read after the defaults, so a stored state replaces them.
                    RecordStore.getInstance().read(info);
                    infos.add(info);
                }
                stickers.add(infos);
            }
        } catch (JSONException e) {
            AppLog.warn("cannot read the sticker catalogue: " + e);
        }
    }

    private void showTab(int index) {
        selectedTab = index;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(getResources().getColor(i == index ? R.color.mapping_panel_tab_selected
                    : R.color.mapping_panel_tab));
        }
        // Redraws the grid with the new tab's stickers.
        adapter.notifyDataSetChanged();
        announceState();
    }

    /** A sticker whose config cannot be read is handed on with null data, and not marked. */
    private void pick(EffectInfo info) {
        EmojiData data = MappingDataFactory.create(info);
        if (data != null) {
            selected = info;
            selectedData = data;
            // A new pick starts with its default text.
            text = null;
            // State 0 removes the new badge. The time marks the sticker used, and the update
            // stores both so the next read keeps them.
            info.setState(0);
            info.setUpdateTime(System.currentTimeMillis());
            RecordStore.getInstance().update(info);
            updateSelection();
        }
        // Called even when the config could not be read: the host gets (info, null) and the
        // earlier pick stays.
        if (callback != null) {
            callback.onStickerSelected(info, data);
        }
        announceState();
    }

    private void clear() {
        selected = null;
        selectedData = null;
        text = null;
        updateSelection();
        if (callback != null) {
            callback.onStickerSelected(null, null);
        }
        announceState();
    }

    private void announceState() {
        if (callback != null) {
            // The guide applies only to the first tab.
            callback.onPanelStateChanged(selectedTab == 0, selected != null);
        }
    }

    private void updateSelection() {
        // Before the view exists there is nothing to update; onCreateView calls this once it does.
        if (root == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        textBox.setVisibility(isMappingEditable() ? View.VISIBLE : View.GONE);
        textBox.setText(isMappingEditable() ? shownText() : "");
        bars.setVisibility(selected != null ? View.VISIBLE : View.GONE);
    }

    /** The text sticker's text as the user set it, or its default while that is empty. */
    private String shownText() {
        // An empty string counts as unset, so the default shows.
        return TextUtils.isEmpty(text) ? selectedData.getText() : text;
    }

    /**
     * Picks the catalogue's sticker with the record's key (showing its tab), unless it is picked
     * already; a record given before the panel shows is picked once it does.
     */
    public void selectRecord(EffectInfo record) {
        // Before the view exists only the last record is kept.
        if (root == null) {
            pending = record;
            return;
        }
        pending = null;
        for (int i = 0; i < stickers.size(); i++) {
            for (EffectInfo info : stickers.get(i)) {
                // Matched by key, because the record need not be one of the catalogue's objects.
                // With no match nothing changes.
                if (info.getKey().equals(record.getKey())) {
                    showTab(i);
                    // If already picked, only its tab is shown and the host hears no new pick.
                    if (!isPicked(info)) {
                        pick(info);
                    }
                    return;
                }
            }
        }
    }

    /**
     * The host's text for the picked text sticker, after the user edited it (or left it); an
     * edited text reaches the host's onMappingTextChanged, and empty text shows the default.
     */
    public void setMappingText(String text, boolean edited) {
        // When not edited, only the view is redrawn and the current text is kept.
        if (edited) {
            this.text = text;
            if (callback != null) {
                callback.onMappingTextChanged(text);
            }
        }
        updateSelection();
    }

    /** Whether the picked sticker takes text (it is a text sticker). */
    public boolean isMappingEditable() {
        return selectedData != null && selectedData.getType() == -6;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /** The picked sticker; null with none. */
    public EffectInfo getSelectedItem() {
        return selected;
    }

    /** The tab of the picked sticker; -1 with none. */
    public int getStickerCategory() {
        for (int i = 0; i < stickers.size(); i++) {
            for (EffectInfo info : stickers.get(i)) {
                if (isPicked(info)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The place of the picked sticker in its tab; -1 with none. */
    public int getStickerPosition() {
        int category = getStickerCategory();
        // With no pick the category is -1, so the loop never runs.
        for (int i = 0; category >= 0 && i < stickers.get(category).size(); i++) {
            if (isPicked(stickers.get(category).get(i))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isPicked(EffectInfo info) {
        // Compared by key, because the catalogue's objects are remade on each view build while
        // selected may come from an earlier build.
        return selected != null && selected.getKey().equals(info.getKey());
    }

    /** Reads the stickers' states again from RecordStore, after the host changed one. */
    public void refresh() {
        for (List<EffectInfo> infos : stickers) {
            for (EffectInfo info : infos) {
                RecordStore.getInstance().read(info);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The host slid the panel away: it opens next on the picked sticker's tab (the first with
     * none), and the host hears the state that showing will have.
     */
    public void onPanelHidden() {
        if (root != null) {
            // With no pick, max(-1, 0) opens the first tab. showTab also tells the host the new
            // state.
            showTab(Math.max(getStickerCategory(), 0));
        }
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (root != null) {
            root.setBackgroundColor(color);
        }
    }

    /** The shown tab's stickers: their icons, badged while new, the picked one marked. */
    private class StickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With an empty catalogue the grid is empty, and the tab lookup is never reached.
            return stickers.isEmpty() ? 0 : stickers.get(selectedTab).size();
        }

        @Override
        public EffectInfo getItem(int position) {
            return stickers.get(selectedTab).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mapping_panel_item, parent, false);
            }
            EffectInfo info = getItem(position);
            MappingDotView icon = (MappingDotView) view.findViewById(R.id.mapping_panel_item_icon);
            icon.setImageBitmap(EffectCache.getInstance().get(
                    new EmojiRequest(null, info.getLocalPath(), info.getFilterConfig()), "icon.png"));
            // The state may be null, so it is checked before unboxing.
            if (info.getState() != null && info.getState() == 1) {
                icon.showBadge();
            } else {
                icon.hideBadge();
            }
            boolean picked = isPicked(info);
            // Both the activated state and the background are set on every bind, because rows are
            // reused.
            view.setActivated(picked);
            view.setBackgroundColor(picked ? getResources().getColor(R.color.mapping_panel_item_selected) : Color.TRANSPARENT);
            return view;
        }
    }

    /** A bar listener that needs only the value. */
    private abstract static class BarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }
}
