package com.alterel.xcamera.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.model.WatermarkItem;
import com.alterel.xcamera.util.ViewUtil;

/**
 * The watermark panel of the editors: a strip of watermarks, the first ("0") for none, and a close
 * button. A tap on a watermark marks it and tells the listener.
 */
public class WatermarkFragment extends BaseFragment {

    /** Told when the panel is closed and when a watermark is picked. */
    public interface WatermarkListener {
        void onClose();

        void onWatermarkSelected(View view, WatermarkItem item, int position);
    }

    /**
     * Order matters: the strip's children are added in this order, so child j and position j are
     * ITEMS[j].
     */
    private static final WatermarkItem[] ITEMS = {
            new WatermarkItem("0", R.drawable.watermark_none),
            new WatermarkItem("1", R.drawable.watermark_1),
    };

    private WatermarkListener listener;
    /**
     * Zero until set, which as a colour is fully transparent.
     */
    private int bgColor;
    private View root;
    private HorizontalScrollView scroller;
    private LinearLayout strip;

    public void setListener(WatermarkListener listener) {
        this.listener = listener;
    }

    /** Colour behind the panel; kept for a panel not yet shown. */
    public void setBgColor(int color) {
        bgColor = color;
        if (root != null) {
            root.setBackgroundColor(color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_watermark, container, false);
        root.setBackgroundColor(bgColor);
        scroller = (HorizontalScrollView) root.findViewById(R.id.watermark_scroller);
        strip = (LinearLayout) root.findViewById(R.id.watermark_items);
        // The item whose name equals this one starts marked; a null or unknown name marks none, as
        // equals(null) is false.
        String current = ViewUtil.getWatermarkName(getActivity());
        for (int i = 0; i < ITEMS.length; i++) {
            final WatermarkItem item = ITEMS[i];
            final int position = i;
            ImageView view = (ImageView) inflater.inflate(R.layout.watermark_item, strip, false);
            view.setImageResource(item.getResId());
            view.setSelected(item.getName().equals(current));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks by child index, which matches position only while the strip holds just
                    // these items, added in order.
                    for (int j = 0; j < strip.getChildCount(); j++) {
                        strip.getChildAt(j).setSelected(j == position);
                    }
                    // A tap before setListener still moves the mark; it is only not reported.
                    if (listener != null) {
                        listener.onWatermarkSelected(v, item, position);
                    }
                }
            });
            strip.addView(view);
        }
        root.findViewById(R.id.watermark_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        return root;
    }

    /** The panel is going away: the strip goes back to its start for the next showing. */
    public void hide() {
        // Null until the view is created, and then there is nothing to scroll back.
        if (scroller != null) {
            scroller.scrollTo(0, 0);
        }
    }
}
