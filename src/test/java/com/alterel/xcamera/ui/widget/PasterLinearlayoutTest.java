/*
 * Feeds PasterLinearlayout several paster groups, including an empty one and a null, then lays it
 * out. It checks that each group with items gets a title and a grid found by tag, that the grids
 * show every item, and that clicking a cell reports its group and item ids.
 */
package com.alterel.xcamera.ui.widget;

import static com.alterel.xcamera.ui.ViewTests.inflate;
import static com.alterel.xcamera.ui.ViewTests.layout;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.alterel.xcamera.ui.model.PasterGroup;
import com.alterel.xcamera.ui.model.PasterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasterLinearlayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a group whose items carry the group id, item ids 0 to count - 1, and names such as
     * hats0.png.
     */
    private static PasterGroup group(int id, String title, int count) {
        PasterGroup group = new PasterGroup();
        group.id = id;
        group.title = title;
        for (int i = 0; i < count; i++) {
            PasterItem item = new PasterItem();
            item.groupId = id;
            item.itemId = i;
            item.name = title + i + ".png";
            group.items.add(item);
        }
        return group;
    }

    @Test
    public void listsEachGroupsPastersUnderItsTitleAndReportsThePickedOne() {
        PasterLinearlayout layout = inflate(context, PasterLinearlayout.class);
        layout.setOrientation(PasterLinearlayout.VERTICAL);
        layout.showGroup(group(0, "hats", 6));
        // The empty group and the null must add no views.
        layout.showGroup(group(1, "empty", 0));
        layout.showGroup(null);
        layout.showGroup(group(2, "food", 3));
        List<String> picked = new ArrayList<>();
        layout.setCallback((groupId, itemId) -> picked.add(groupId + "/" + itemId));
        // A tall layout lets both grids measure and create all their cells.
        layout(layout, 400, 2000);

        // The two groups with items each add a title and a grid, making 4 children.
        assertEquals(4, layout.getChildCount());
        assertEquals("hats", ((TextView) layout.findViewWithTag("hats_title")).getText());
        GridView hats = layout.findViewWithTag("hats");
        GridView food = layout.findViewWithTag("food");
        // The grids measure to their full content: every paster has its cell.
        assertEquals(6, hats.getChildCount());
        assertEquals(3, food.getChildCount());
        // Clicks go in reverse group order to show that each grid reports its own group id, with
        // the position as item id.
        food.performItemClick(food.getChildAt(2), 2, 2);
        hats.performItemClick(hats.getChildAt(4), 4, 4);
        assertEquals(List.of("2/2", "0/4"), picked);
    }
}
