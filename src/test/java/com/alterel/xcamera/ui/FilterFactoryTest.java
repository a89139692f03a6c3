/*
 * Calls FilterFactory.createFilters for filter types and checks the exact class sequence of each
 * returned chain. It then reads private fields by reflection to confirm that lookup tables,
 * overlays, curves and intensities were loaded. A second test sweeps the whole enum, separating
 * types that build a non-empty chain from those that throw IllegalStateException. It also checks
 * that each call returns a new list.
 */
package com.alterel.xcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alterel.xcamera.effects.BlendFilter;
import com.alterel.xcamera.effects.GinghamFilter;
import com.alterel.xcamera.effects.MappedLookupFilter;
import com.alterel.xcamera.effects.OverlayFilter;
import com.alterel.xcamera.effects.ShaderFilter;
import com.alterel.xcamera.effects.WillowFilter;
import com.alterel.xcamera.effects.particle.PeachParticleEffect;
import com.alterel.xcamera.effects.particle.ResourceParticleFilter;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.ui.FilterFactory.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.PostToneFilter;
import jp.co.cyberagent.android.gpuimage.VignetteBlendFilter;

/** The filter chains FilterFactory builds for each filter type. */
@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    /**
     * The application context, through which the filters can reach app resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A field the filter keeps what it was given in (stand-ins and app filters alike). */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the fields a single class declares, so the search climbs
        // superclasses until getSuperclass returns null past Object.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Lets private fields be read.
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Reached only when no class in the hierarchy declares the name.
        throw new NoSuchFieldException(name);
    }

    private List<GPUImageFilter> chain(FilterType type, Class<?>... expected) {
        List<GPUImageFilter> filters = FilterFactory.createFilters(context, type);
        List<Class<?>> types = new ArrayList<>();
        for (GPUImageFilter filter : filters) {
            types.add(filter.getClass());
        }
        // The class lists are compared element by element, so order matters, and the type's name
        // labels a failure.
        assertEquals(type.name(), Arrays.asList(expected), types);
        return filters;
    }

    @Test
    public void eachBranchBuildsItsChainWithItsInputsLoaded() throws Exception {
        List<GPUImageFilter> tree = chain(FilterType.TREE, GPUImageLookupFilter.class, PostToneFilter.class, VignetteBlendFilter.class);
        assertNotNull(field(tree.get(0), "lookup"));
        assertNotNull(field(tree.get(2), "blend"));
        List<GPUImageFilter> stage = chain(FilterType.STAGE, GPUImageToneCurveFilter.class, GPUImageNormalBlendFilter.class);
        // The tone curve filter holds exactly one curve, read from its .acv file.
        assertEquals("the .acv curve was read", 1, ((List<?>) field(stage.get(0), "curves")).size());
        assertNotNull(field(stage.get(1), "overlay"));
        chain(FilterType.POSTER, GPUImageToneCurveFilter.class, PostToneFilter.class);
        List<GPUImageFilter> rainbow = chain(FilterType.RAINBOW, GPUImageLookupFilter.class, BlendFilter.class);
        assertNotNull(((List<?>) field(rainbow.get(1), "inputs")).get(0));
        List<GPUImageFilter> mottled = chain(FilterType.MOTTLED, GPUImageLookupFilter.class, OverlayFilter.class);
        assertNotNull(((List<?>) field(mottled.get(1), "inputs")).get(0));
        chain(FilterType.SOLID, GPUImageLookupFilter.class, GPUImageNormalBlendFilter.class);
        assertNotNull(field(chain(FilterType.TEST, GPUImageMultiplyBlendFilter.class).get(0), "blend"));
        // field returns a boxed Float, so these are exact float comparisons with no tolerance.
        assertEquals(0.8f, field(chain(FilterType.ORIGINAL, GPUImageLookupFilter.class).get(0), "intensity"));
        assertEquals(0.6f, field(chain(FilterType.CAKE, GPUImageLookupFilter.class).get(0), "intensity"));
        assertEquals(1.0f, field(chain(FilterType.BEAUTY, GPUImageLookupFilter.class).get(0), "intensity"));
        List<?> lark = (List<?>) field(chain(FilterType.LARK, MappedLookupFilter.class).get(0), "inputs");
        assertNotNull(lark.get(0));
        // The WILLOW filter holds two inputs.
        assertEquals(2, ((List<?>) field(chain(FilterType.WILLOW, WillowFilter.class).get(0), "inputs")).size());
        chain(FilterType.GINGHAM, GinghamFilter.class);
        chain(FilterType.SKIN_DETECT1, ShaderFilter.class);
        chain(FilterType.PARTICLE_PEACH, PeachParticleEffect.class);
        chain(FilterType.PARTICLE_EMOJI_KISS, ResourceParticleFilter.class);
        chain(FilterType.MAPPING_FILTER_STAR, MappingFilter.class);
    }

    @Test
    public void typesWithoutABranchThrowAndEveryListIsNew() {
        Set<FilterType> unbuilt = EnumSet.noneOf(FilterType.class);
        for (FilterType type : FilterType.values()) {
            try {
                // Any exception other than IllegalStateException fails the test, and so does an
                // empty chain.
                List<GPUImageFilter> filters = FilterFactory.createFilters(context, type);
                assertTrue(type.name(), !filters.isEmpty());
            } catch (IllegalStateException e) {
                unbuilt.add(type);
            }
        }
        // Exactly these six types throw: another type that starts throwing, or one of these that
        // starts building, fails the test.
        assertEquals(EnumSet.of(FilterType.NORMAL, FilterType.PET, FilterType.BUILD, FilterType.PLANTS,
                FilterType.OCEAN, FilterType.MOUNTAIN), unbuilt);
        // Two calls for the same type must not return the same list object.
        assertNotSame(FilterFactory.createFilters(context, FilterType.FAIRY),
                FilterFactory.createFilters(context, FilterType.FAIRY));
    }
}
