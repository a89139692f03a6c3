/*
 * Checks the filter registry against FilterFactory. It covers the index ranges that bound each
 * category, the category, thumbnail and name lookup of each entry, and whether each index builds
 * the same chain of filter classes that the factory builds for that entry's effect. A second test
 * covers wrap-around stepping and what each lookup returns for unknown names or indices.
 */
package com.alterel.xcamera.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alterel.xcamera.effects.OverlayFilter;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.ui.FilterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/** The filter list: categories, their bounds and the chains each entry builds. */
@RunWith(RobolectricTestRunner.class)
public class FilterRegistryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reduces a filter chain to its classes, because the registry and the factory each build fresh
     * instances that cannot be compared directly.
     */
    private static List<Class<?>> types(List<GPUImageFilter> filters) {
        List<Class<?>> types = new ArrayList<>();
        for (GPUImageFilter filter : filters) {
            types.add(filter.getClass());
        }
        return types;
    }

    @Test
    public void categoriesCountsAndIdsMatchTheFactory() {
        assertEquals(1, FilterRegistry.originalEnd);
        assertEquals(23, FilterRegistry.beautyEnd);
        assertEquals(38, FilterRegistry.landscapeEnd);
        assertEquals(45, FilterRegistry.foodEnd);
        assertEquals(50, FilterRegistry.filmEnd);
        assertEquals(61, FilterRegistry.getArtEnd());
        // Exclusive end indices in category order, so category c covers indices from ends[c - 1]
        // up to ends[c] - 1.
        int[] ends = {FilterRegistry.originalEnd, FilterRegistry.beautyEnd, FilterRegistry.landscapeEnd,
                FilterRegistry.foodEnd, FilterRegistry.filmEnd, FilterRegistry.getArtEnd()};
        int category = 0;
        int index = 0;
        // Walks every entry until getFilterInfo returns null; entries at or past the art end get
        // no category or thumbnail check.
        for (; FilterRegistry.getFilterInfo(index) != null; index++) {
            FilterRegistry.FilterInfo info = FilterRegistry.getFilterInfo(index);
            if (index < FilterRegistry.getArtEnd()) {
                // Moves to the first category whose end lies beyond the index; for example, index
                // 23 equals beauty's end of 23, so it lands in category 2.
                while (index >= ends[category]) {
                    category++;
                }
                assertEquals(info.name, category, info.category);
                assertTrue(info.name, info.thumbnailRes != 0);
            }
            // The name lookup must return the same index for every entry, so names must be unique
            // across the registry.
            assertEquals(index, FilterRegistry.indexOfFilter(info.name));
            assertEquals(info.name, types(FilterFactory.createFilters(context, info.effect)),
                    types(FilterRegistry.getFiltersByIndex(context, index)));
        }
        // 77 entries in all: the 61 below the art end plus 16 past it.
        assertEquals("61 browsable, 16 particle and blend entries", 77, index);
        int glisten = FilterRegistry.indexOfFilter("Glisten");
        // Glisten builds a chain led by a MappingFilter and, separately, a blend chain led by an
        // OverlayFilter.
        assertTrue(FilterRegistry.getFiltersByIndex(context, glisten).get(0) instanceof MappingFilter);
        assertTrue(FilterRegistry.getBlendFiltersByIndex(context, glisten).get(0) instanceof OverlayFilter);
        // Categories 0 and 1 share one name, and an index past the last category gives an empty
        // string.
        assertEquals("人像", FilterRegistry.getCategoryName(0));
        assertEquals("人像", FilterRegistry.getCategoryName(1));
        assertEquals("艺术", FilterRegistry.getCategoryName(5));
        assertEquals("", FilterRegistry.getCategoryName(6));
    }

    @Test
    public void lookupAndStepRules() {
        // Stepping wraps within the browsable range: past the last art entry it returns to 0, and
        // before 0, even from a negative index, it goes to the last entry.
        int last = FilterRegistry.getArtEnd() - 1;
        assertEquals(0, FilterRegistry.getNextIndex(last));
        assertEquals(5, FilterRegistry.getNextIndex(4));
        assertEquals(last, FilterRegistry.getPreviousIndex(0));
        assertEquals(last, FilterRegistry.getPreviousIndex(-3));
        // Name lookup is case sensitive: "fairy" misses, while "Fairy" is found further down.
        assertEquals(-1, FilterRegistry.indexOfFilter("fairy"));
        assertEquals(-1, FilterRegistry.indexOfFilter(""));
        assertEquals("", FilterRegistry.getFilterName(1000));
        assertTrue(FilterRegistry.getFiltersByIndex(context, -1).isEmpty());
        assertTrue(FilterRegistry.getFiltersByIndex(context, 1000).isEmpty());
        // Unknown names give null, whereas out-of-range indices give an empty list.
        assertNull(FilterRegistry.getFiltersByName(context, "nothing"));
        assertNull(FilterRegistry.getFiltersByNames(context, new String[] {"nothing"}));
        assertNull(FilterRegistry.getFiltersByNames(context, null));
        // Unknown names are skipped and the rest are joined in order: Fairy's single filter plus
        // Tree's three.
        assertEquals("one from Fairy, three from Tree", 4,
                FilterRegistry.getFiltersByNames(context, new String[] {"Fairy", "nothing", "Tree"}).size());
    }
}
