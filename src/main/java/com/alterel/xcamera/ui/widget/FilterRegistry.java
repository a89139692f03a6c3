/*
 * Holds one static, ordered list of filter entries, built once in the static initializer, and
 * turns an entry's effect into GPUImage filter lists through FilterFactory.createFilters. Entries
 * 0 to artEnd - 1 are the browsable filters, grouped by category in contiguous runs whose end
 * indexes are recorded as the list grows. The particle and blend entries after artEnd can be
 * looked up by index or name but are outside next and previous cycling. Lookups go either by list
 * position or by exact name.
 */
package com.alterel.xcamera.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.FilterFactory;
import com.alterel.xcamera.ui.FilterFactory.FilterType;

import java.util.ArrayList;
import java.util.List;

public class FilterRegistry {
    private static final List<FilterInfo> filters = new ArrayList<FilterInfo>();
    /**
     * Each xEnd is the list size right after its run was added, i.e. the exclusive end index of
     * that run: originalEnd 1, beautyEnd 23, landscapeEnd 38, foodEnd 45, filmEnd 50 and artEnd
     * 61.
     */
    public static int originalEnd,beautyEnd,landscapeEnd,foodEnd,filmEnd;
    private static int artEnd;
    static {
        // Order matters: indexes are positions in this list, so inserting or moving an entry
        // shifts every later index and every recorded end value.
        addFilter(0, "原图", R.drawable.filter_thumbnail_original, FilterType.ORIGINAL);
        // Read after each run so category boundaries follow the real counts rather than fixed
        // numbers.
        originalEnd = currentSize();
        addFilter(1, "Baby", R.drawable.filter_thumbnail_baby, FilterType.BABY);
        addFilter(1, "Beauty", R.drawable.filter_thumbnail_ziran, FilterType.BEAUTY);
        addFilter(1, "Fairy", R.drawable.filter_thumbnail_fairy, FilterType.FAIRY);
        addFilter(1, "Blonde", R.drawable.filter_thumbnail_baixi, FilterType.BLONDE);
        addFilter(1, "Ruddy", R.drawable.filter_thumbnail_hongrun, FilterType.RUDDY);
        addFilter(1, "Nature", R.drawable.filter_thumbnail_nature, FilterType.NATURE);
        addFilter(1, "Child", R.drawable.filter_thumbnail_child, FilterType.CHILD);
        addFilter(1, "Cake", R.drawable.filter_thumbnail_cake, FilterType.CAKE);
        addFilter(1, "Alice", R.drawable.filter_thumbnail_alice, FilterType.ALICE);
        addFilter(1, "Pink", R.drawable.filter_thumbnail_pink, FilterType.PINK);
        addFilter(1, "Muse", R.drawable.filter_thumbnail_muse, FilterType.MUSE);
        addFilter(1, "Candy", R.drawable.filter_thumbnail_rounen, FilterType.CANDY);
        addFilter(1, "Scent", R.drawable.filter_thumbnail_scent, FilterType.SCENT);
        addFilter(1, "Alga", R.drawable.filter_thumbnail_alga, FilterType.ALGA);
        addFilter(1, "Ice", R.drawable.filter_thumbnail_ice, FilterType.ICE);
        addFilter(1, "Ballet", R.drawable.filter_thumbnail_ballet, FilterType.BALLET);
        addFilter(1, "Morn", R.drawable.filter_thumbnail_morn, FilterType.MORN);
        addFilter(1, "Dew", R.drawable.filter_thumbnail_qingxin, FilterType.DEW);
        addFilter(1, "Peach", R.drawable.filter_thumbnail_vivid, FilterType.PEACH);
        addFilter(1, "Solid", R.drawable.filter_thumbnail_solid, FilterType.SOLID);
        addFilter(1, "Bluish", R.drawable.filter_thumbnail_bluish, FilterType.BLUISH);
        addFilter(1, "Ancient", R.drawable.filter_thumbnail_fugu, FilterType.ANCIENT);
        beautyEnd = currentSize();
        addFilter(2, "Shade", R.drawable.filter_thumbnail_shade, FilterType.CLARENDON);
        addFilter(2, "Dream", R.drawable.filter_thumbnail_dream, FilterType.GINGHAM);
        addFilter(2, "Profile", R.drawable.filter_thumbnail_profile, FilterType.JUNO);
        addFilter(2, "Glaucous", R.drawable.filter_thumbnail_glaucous, FilterType.LARK);

        addFilter(2, "Fishe", R.drawable.filter_thumbnail_fishe, FilterType.VALENCIA);
        addFilter(2, "Fading", R.drawable.filter_thumbnail_fading, FilterType.SIERRA);
        addFilter(2, "Night", R.drawable.filter_thumbnail_night, FilterType.AMARO);
        addFilter(2, "B&W", R.drawable.filter_thumbnail_bw, FilterType.WILLOW);
        addFilter(2, "Pet", R.drawable.filter_thumbnail_pet, FilterType.SLUMBER);
        addFilter(2, "Build", R.drawable.filter_thumbnail_build, FilterType.LUDWIG);
        addFilter(2, "Landform", R.drawable.filter_thumbnail_landform, FilterType.LANDFORM);
        addFilter(2, "Plants", R.drawable.filter_thumbnail_plants, FilterType.MAYFAIR);
        addFilter(2, "Ocean", R.drawable.filter_thumbnail_ocean, FilterType.PERPETUA);
        addFilter(2, "Mountain", R.drawable.filter_thumbnail_mountain, FilterType.LOFI);
        addFilter(2, "Sakura", R.drawable.filter_thumbnail_sakura, FilterType.SAKURA);
        landscapeEnd = currentSize();

        addFilter(3, "Delicacy", R.drawable.filter_thumbnail_delicacy, FilterType.DELICACY);
        addFilter(3, "Tasty", R.drawable.filter_thumbnail_meiwei, FilterType.TASTY);
        addFilter(3, "Sweety", R.drawable.filter_thumbnail_xiangtian, FilterType.SWEETY);
        addFilter(3, "Lemonade", R.drawable.filter_thumbnail_yinpin, FilterType.LEMONADE);
        addFilter(3, "Fresh", R.drawable.filter_thumbnail_xinxian, FilterType.FRESH);
        addFilter(3, "BBQ", R.drawable.filter_thumbnail_naijiao, FilterType.BBQ);
        addFilter(3, "Mellow", R.drawable.filter_thumbnail_mellow, FilterType.MELLOW);
        foodEnd = currentSize();

        addFilter(4, "Calm", R.drawable.filter_thumbnail_l1, FilterType.CALM);
        addFilter(4, "Youth", R.drawable.filter_thumbnail_s1, FilterType.YOUTH);
        addFilter(4, "Sadness", R.drawable.filter_thumbnail_r1, FilterType.SADNESS);
        addFilter(4, "Sunshine", R.drawable.filter_thumbnail_f1, FilterType.SUNSHINE);
        addFilter(4, "Summer", R.drawable.filter_thumbnail_f2, FilterType.SUMMER);
        filmEnd = currentSize();
        addFilter(5, "Lamp", R.drawable.filter_thumbnail_stage, FilterType.STAGE);
        addFilter(5, "Unreal", R.drawable.filter_thumbnail_unreal, FilterType.UNREAL);
        // A blend entry keeps two effects: getFiltersByIndex uses the first and
        // getBlendFiltersByIndex the second, while plain entries store the same effect in both.
        addBlendFilter(5, "Glisten", R.drawable.filter_thumbnail_glisten, FilterType.MAPPING_FILTER_STAR, FilterType.GLISTEN);
        addFilter(5, "Diamond", R.drawable.filter_thumbnail_diamond, FilterType.DIAMOND);
        addFilter(5, "Mottled", R.drawable.filter_thumbnail_mottled, FilterType.MOTTLED);
        addBlendFilter(5, "Halo", R.drawable.filter_thumbnail_halo, FilterType.MAPPING_FILTER_SUNSHINE, FilterType.HALO);
        addFilter(5, "Tree", R.drawable.filter_thumbnail_tree, FilterType.TREE);
        addFilter(5, "Oilpaint", R.drawable.filter_thumbnail_oilpaint, FilterType.OILPAINT);
        addFilter(5, "Violet", R.drawable.filter_thumbnail_monroe, FilterType.MONROE);
        addFilter(5, "Cyan", R.drawable.filter_thumbnail_royalblue, FilterType.ROYALBLUE);
        addFilter(5, "Rainbow", R.drawable.filter_thumbnail_rainbow, FilterType.RAINBOW);
        // artEnd marks where cycling stops; entries added after it are reachable only by index or
        // name.
        artEnd = currentSize();

        // particle
        addParticleFilter("Original", FilterType.ORIGINAL);
        addParticleFilter("particle_star", FilterType.PARTICLE_STAR);
        addParticleFilter("particle_peach", FilterType.PARTICLE_PEACH);
        addParticleFilter("particle_snowflake", FilterType.PARTICLE_SNOWFLAKE);
        addParticleFilter("particle_lipstick", FilterType.PARTICLE_LIPSTICK);
        addParticleFilter("particle_cake", FilterType.PARTICLE_CAKE);
        addParticleFilter("particle_dog", FilterType.PARTICLE_DOG);
        addParticleFilter("particle_emoji_tomas", FilterType.PARTICLE_EMOJI_TOMAS);
        addParticleFilter("particle_emoji_shit", FilterType.PARTICLE_EMOJI_SHIT);
        addParticleFilter("particle_emoji_kiss", FilterType.PARTICLE_EMOJI_KISS);
        addParticleFilter("particle_emoji_anger", FilterType.PARTICLE_EMOJI_ANGER);
        addParticleFilter("particle_chicken", FilterType.PARTICLE_CHICKEN);

        // These blend entries are registered the same way as the particle entries, with no
        // category or thumbnail.
        addParticleFilter("blend_mul_1", FilterType.BLEND_MUL_1);
        addParticleFilter("blend_mul_2", FilterType.BLEND_MUL_2);
        addParticleFilter("blend_mul_3", FilterType.BLEND_MUL_3);
        addParticleFilter("blend_mul_4", FilterType.BLEND_MUL_4);
    }

    /**
     * Used only to record category end indexes while the static list is being filled.
     */
    private static int currentSize() {
        return filters.size();
    }

    /**
     * Categories 0 and 1 share one label, and any value outside 0 to 5 yields an empty string.
     */
    public static String getCategoryName(int category){
        String name = "";
        switch (category){
            case 0:
            case 1:
                name = "人像";
                break;
            case 2:
                name = "风景";
                break;
            case 3:
                name = "美食";
                break;
            case 4:
                name = "电影";
                break;
            case 5:
                name = "艺术";
                break;
                default:
                    break;
        }
        return name;
    }

    /**
     * Plain entries set blendEffect to effect, so both index lookups give filters from the same
     * effect.
     */
    private static void addFilter(int category, String name, int thumbnailRes, FilterType effect) {
        final FilterInfo info = new FilterInfo();
        info.category = category;
        info.name = name;
        info.thumbnailRes = thumbnailRes;
        info.effect = effect;
        info.blendEffect = effect;
        filters.add(info);
    }

    /**
     * Particle entries set only name and effect, so category and thumbnailRes stay 0 and
     * blendEffect stays null.
     */
    private static void addParticleFilter(String name, FilterType effect) {
        final FilterInfo info = new FilterInfo();
        info.name = name;
        info.effect = effect;
        filters.add(info);
    }

    private static void addBlendFilter(int category, String name, int thumbnailRes, FilterType effect, FilterType blendEffect) {
        final FilterInfo info = new FilterInfo();
        info.category = category;
        info.name = name;
        info.thumbnailRes = thumbnailRes;
        info.effect = effect;
        info.blendEffect = blendEffect;
        filters.add(info);
    }

    /**
     * Returns an empty string rather than null when the index is at or past the end of the list.
     */
    public static String getFilterName(int index) {
        final FilterInfo info = getFilterInfo(index);
        return info != null ? info.name : "";
    }

    public static FilterInfo getFilterInfo(int index) {
        // An index at or past the list size gives null.
        return filters.size() > index ? filters.get(index) : null;
    }

    /**
     * Linear scan by exact, case-sensitive name where the first match wins; a null or empty name,
     * or no match, gives -1.
     */
    public static int indexOfFilter(String filterName) {
        if (TextUtils.isEmpty(filterName)) {
            return -1;
        } else {
            int i = 0;
            for (FilterInfo info : filters) {
                if (info.name.equals(filterName)) {
                    return i;
                }
                ++i;
            }
            return -1;
        }
    }

    public static List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> getFiltersByIndex(Context context, int index) {
        // Indexes outside the list, whether negative or too large, give an empty list instead of
        // null, unlike the name-based lookups.
        return index < filters.size() && index >= 0 ? FilterFactory.createFilters(context, filters.get(index).effect) : new ArrayList<jp.co.cyberagent.android.gpuimage.GPUImageFilter>();
    }

    /**
     * Returns null for a null or empty name, or when no entry has that exact name; otherwise
     * builds filters from the first matching entry's effect.
     */
    public static List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> getFiltersByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            for (FilterInfo filter : filters) {
                if (filter.name.equals(name)) {
                    return FilterFactory.createFilters(context, filter.effect);
                }
            }
            return null;
        }
    }

    /**
     * Concatenates the filters for each name in array order and skips names that match nothing.
     * Returns null rather than an empty list when names is null or nothing matched; for example,
     * {"Pink", "missing"} gives only Pink's filters.
     */
    public static List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> getFiltersByNames(Context context, String[] names) {
        if (names != null) {
            final List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> list = new ArrayList<jp.co.cyberagent.android.gpuimage.GPUImageFilter>();
            for (final String name : names) {
                final List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> nameFilters = getFiltersByName(context, name);
                if (nameFilters != null) {
                    list.addAll(nameFilters);
                }
            }
            return !list.isEmpty() ? list : null;
        } else {
            return null;
        }
    }

    /**
     * Same bounds rule as getFiltersByIndex, but builds from blendEffect, which differs from
     * effect for blend entries such as Glisten and Halo.
     */
    public static List<jp.co.cyberagent.android.gpuimage.GPUImageFilter> getBlendFiltersByIndex(Context context, int index) {
        return index < filters.size() && index >= 0 ? FilterFactory.createFilters(context, filters.get(index).blendEffect) : new ArrayList<jp.co.cyberagent.android.gpuimage.GPUImageFilter>();
    }

    /**
     * One registry entry: effect feeds getFiltersByIndex and the name lookups, while blendEffect
     * feeds getBlendFiltersByIndex.
     */
    public static class FilterInfo {
        public int category;
        public int thumbnailRes; // id of the thumbnail resource
        public String name;
        public FilterType effect; // the effect
        public FilterType blendEffect;
    }

    /**
     * Number of browsable entries, which is also the first index after them.
     */
    public static int getArtEnd() {
        return artEnd;
    }

    /**
     * Wraps within 0 to artEnd - 1: with artEnd 61, index 60 and any index above it go to 0.
     */
    public static int getNextIndex(int currentIndex) {
        return currentIndex >= artEnd - 1 ? 0 : currentIndex + 1;
    }

    /**
     * Wraps the other way: index 0 or below goes to artEnd - 1, which is 60.
     */
    public static int getPreviousIndex(int currentIndex) {
        return currentIndex <= 0 ? artEnd - 1 : currentIndex - 1;
    }
}
