/*
 * Turns a FilterType into an ordered list of GPUImage filters, building fresh filter objects and
 * loading their images, curve files or shaders on every call. createFilters handles the types that
 * need several stages, an overlay asset or a particle effect, adding each stage to the list in the
 * order written. It sends every other type to createSingleFilter, which returns one configured
 * filter or throws. Lookup filters get a PNG decoded through AssetLoader with the caller's
 * Context, tone-curve filters read an .acv stream, and blend filters get a second bitmap. Both
 * methods are static and share no state, so calls do not affect each other.
 */
package com.alterel.xcamera.ui;

import android.content.Context;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.dao.EffectInfo;
import com.alterel.xcamera.effects.AmaroFilter;
import com.alterel.xcamera.effects.BlendFilter;
import com.alterel.xcamera.effects.ClarendonFilter;
import com.alterel.xcamera.effects.GinghamFilter;
import com.alterel.xcamera.effects.LofiFilter;
import com.alterel.xcamera.effects.MappedLookupFilter;
import com.alterel.xcamera.effects.MayfairFilter;
import com.alterel.xcamera.effects.OilPaintFilter;
import com.alterel.xcamera.effects.OverlayFilter;
import com.alterel.xcamera.effects.PerpetuaFilter;
import com.alterel.xcamera.effects.SierraFilter;
import com.alterel.xcamera.effects.ShaderFilter;
import com.alterel.xcamera.effects.ValenciaFilter;
import com.alterel.xcamera.effects.WillowFilter;
import com.alterel.xcamera.effects.particle.CakeParticleFilter;
import com.alterel.xcamera.effects.particle.ChickenParticleFilter;
import com.alterel.xcamera.effects.particle.DogParticleFilter;
import com.alterel.xcamera.effects.particle.LipstickParticleEffect;
import com.alterel.xcamera.effects.particle.PeachParticleEffect;
import com.alterel.xcamera.effects.particle.ResourceParticleFilter;
import com.alterel.xcamera.effects.particle.SnowflakeParticleEffect;
import com.alterel.xcamera.effects.particle.StarParticleEffect;
import com.alterel.xcamera.mapping.data.EmojiData;
import com.alterel.xcamera.mapping.filter.MappingFilter;
import com.alterel.xcamera.mapping.loader.MappingDataFactory;
import com.alterel.xcamera.mapping.request.EmojiRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.AssetLoader;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.PostToneFilter;
import jp.co.cyberagent.android.gpuimage.VignetteBlendFilter;

/**
 * Builds the GPUImage filter chain for each {@link FilterType}.
 * */
public class FilterFactory {
	/**
	 * Keys that callers pass to createFilters; a value is handled only if it has a case in
	 * createFilters or createSingleFilter, and values with neither, such as NORMAL or PET, end in
	 * the IllegalStateException thrown by createSingleFilter.
	 */
	public enum FilterType {
		NORMAL, ORIGINAL, TEST, SCENT, BABY, FAIRY, CHILD, CAKE,
		ALICE, MORN, NATURE, BEAUTY, RUDDY, MUSE, BLONDE, CANDY,
		DEW, PINK, ALGA, ICE, BALLET,
		BBQ, TASTY, SWEETY,FRESH,LEMONADE,PET,
		LANDFORM,BUILD, PLANTS,OCEAN,MOUNTAIN,SAKURA,
		BW, SUNSHINE,SUMMER,CALM,SADNESS,
		YOUTH,ANCIENT,GRAY,PEACH,MONROE,POSTER,
		ROYALBLUE,RAINBOW,TOASTER,UNREAL,TREE,STAGE,
		GLISTEN,
		SKIN_DETECT1, SKIN_DETECT2,
		WILLOW,
		VALENCIA,
		AMARO,
		LARK,
		GINGHAM,
		SIERRA,
		JUNO,
		CLARENDON,
		SOLID, BLUISH, SLUMBER, LUDWIG,
		MAYFAIR,PERPETUA,LOFI,OILPAINT,HALO,MOTTLED,
		DELICACY,MELLOW,
		DIAMOND,
		MAPPING_FILTER_SUNSHINE, MAPPING_FILTER_STAR,
		PARTICLE_STAR, PARTICLE_PEACH, PARTICLE_SNOWFLAKE, PARTICLE_LIPSTICK, PARTICLE_CAKE, PARTICLE_DOG,PARTICLE_EMOJI_TOMAS, PARTICLE_EMOJI_SHIT, PARTICLE_EMOJI_KISS, PARTICLE_EMOJI_ANGER, PARTICLE_CHICKEN,
		BLEND_MUL_1,BLEND_MUL_2,BLEND_MUL_3,BLEND_MUL_4
	}

	/**
	 * Returns a new list that is never empty when the method returns: every named case adds at
	 * least one filter, and the default branch adds the filter from createSingleFilter or lets its
	 * exception through. List position is stage order, so for TREE index 0 is the gray lookup, 1
	 * the PostToneFilter and 2 the vignette.
	 */
	public static List<GPUImageFilter> createFilters(Context context, FilterType type) {
		List<GPUImageFilter> filterList = new ArrayList<>();
		switch (type) {
		// TREE and UNREAL share one pipeline: the GRAY filter from createSingleFilter, then a
		// PostToneFilter, then a VignetteBlendFilter loaded with a vignette image. Only the
		// vignette asset differs between the two.
		case TREE:
			// Going through createSingleFilter instead of building a lookup here means TREE and
			// UNREAL pick up whatever the GRAY case loads, including any intensity setting made
			// there.
			filterList.add(createSingleFilter(context, FilterType.GRAY));
			filterList.add(new PostToneFilter());
			VignetteBlendFilter vigTree = new VignetteBlendFilter();
			vigTree.setBitmap(AssetLoader.loadBitmap(context, "filters/vignettes/tree.png"));
			filterList.add(vigTree);
			break;
		case UNREAL:
			filterList.add(createSingleFilter(context, FilterType.GRAY));
			filterList.add(new PostToneFilter());
			VignetteBlendFilter vigUnreal = new VignetteBlendFilter();
			vigUnreal.setBitmap(AssetLoader.loadBitmap(context, "filters/vignettes/city.png"));
			filterList.add(vigUnreal);
			break;
		// DIAMOND and GLISTEN differ only in the overlay file; OverlayFilter takes the Context in
		// its constructor and the asset as a path string, whereas the blend filters in this method
		// are handed an already decoded bitmap.
		case DIAMOND:
			OverlayFilter diamondFilter = new OverlayFilter(context);
			diamondFilter.setOverlayAsset("filters/diamond/overlay9_16.png");
			filterList.add(diamondFilter);
			break;
		case GLISTEN:
			OverlayFilter glistenFilter = new OverlayFilter(context);
			glistenFilter.setOverlayAsset("filters/glisten/overlay9_16.png");
			filterList.add(glistenFilter);
			break;
		// MOTTLED runs a GPUImageLookupFilter with a map image first, then the overlay asset on
		// top of it.
		case MOTTLED:
			// MOTTLED's lookup table comes from its own folder rather than filters/lut, and unlike
			// the MappedLookupFilter cases it is decoded here through AssetLoader.
			GPUImageLookupFilter mottledLut = new GPUImageLookupFilter();
			mottledLut.setBitmap(AssetLoader.loadBitmap(context, "filters/mottled/map.png"));
			filterList.add(mottledLut);
			OverlayFilter mottledFilter = new OverlayFilter(context);
			mottledFilter.setOverlayAsset("filters/mottled/overlay9_16.png");
			filterList.add(mottledFilter);
			break;
		// HALO points at overlay.png, not an overlay9_16.png file as DIAMOND, GLISTEN, MOTTLED and
		// OILPAINT do.
		case HALO:
			OverlayFilter haloFilter = new OverlayFilter(context);
			haloFilter.setOverlayAsset("filters/halo/overlay.png");
			filterList.add(haloFilter);
			break;
		// OilPaintFilter is configured through the same setOverlayAsset call as OverlayFilter,
		// with its own overlay file.
		case OILPAINT:
			OilPaintFilter oilPaintFilter = new OilPaintFilter(context);
			oilPaintFilter.setOverlayAsset("filters/oilpaint/overlay9_16.png");
			filterList.add(oilPaintFilter);
			break;
		// SOLID uses two textures, a GPUImageLookupFilter with a lookup image followed by a
		// GPUImageNormalBlendFilter with an overlay image, in that order.
		case SOLID:
			// Both SOLID images live under filters/solid, and the second step is the plain normal
			// blend, unlike RAINBOW's hard-light BlendFilter.
			GPUImageLookupFilter lut = new GPUImageLookupFilter();
			lut.setBitmap(AssetLoader.loadBitmap(context, "filters/solid/lut.png"));
			filterList.add(lut);
			GPUImageNormalBlendFilter overlay = new GPUImageNormalBlendFilter();
			overlay.setBitmap(AssetLoader.loadBitmap(context, "filters/solid/overlay.png"));
			filterList.add(overlay);
			break;
		// RAINBOW reuses the fairy.png lookup that FAIRY uses in createSingleFilter, but without
		// FAIRY's setIntensity(0.8f), then hard-light blends rainbow2.png over it.
		case RAINBOW:
			GPUImageLookupFilter lutRainbow = new GPUImageLookupFilter();
			lutRainbow.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/fairy.png"));
			filterList.add(lutRainbow);
			// The blend mode is chosen by the BlendFilter constructor argument, whereas the
			// GPUImage blend classes used elsewhere in this method each fix one mode by their
			// class.
			BlendFilter blendFilter = new BlendFilter(BlendFilter.BlendMode.BLEND_HARDLIGHT);
			blendFilter.setBitmap(AssetLoader.loadBitmap(context, "filters/overlay/rainbow2.png"));
			filterList.add(blendFilter);
			break;
		// STAGE reads tone curve 5.acv and then normal-blends light.png from the vignettes folder;
		// it is the only chain here that puts a blend after a curve.
		case STAGE:
			GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
			// The curve files 1 to 6 are split across both methods, BW 1, POSTER 3 and STAGE 5
			// here and MONROE 2, ROYALBLUE 4 and TOASTER 6 in createSingleFilter, so each file
			// belongs to exactly one type.
			InputStream isStage = AssetLoader.openStream(context, "filters/curves/5.acv");
			curve.setFromCurveFileInputStream(isStage);
			filterList.add(curve);

			GPUImageNormalBlendFilter overlaySTAGE = new GPUImageNormalBlendFilter();
			overlaySTAGE.setBitmap(AssetLoader.loadBitmap(context, "filters/vignettes/light.png"));
			filterList.add(overlaySTAGE);
			break;
		// POSTER and BW follow the same shape: a curve from a different .acv file, then a
		// PostToneFilter.
		case POSTER:
			GPUImageToneCurveFilter curvePoster = new GPUImageToneCurveFilter();
			InputStream isPoster = AssetLoader.openStream(context, "filters/curves/3.acv");
			curvePoster.setFromCurveFileInputStream(isPoster);
			filterList.add(curvePoster);
			filterList.add(new PostToneFilter());
			break;
		case BW:
			GPUImageToneCurveFilter curveBW = new GPUImageToneCurveFilter();
			InputStream isBW = AssetLoader.openStream(context, "filters/curves/1.acv");
			curveBW.setFromCurveFileInputStream(isBW);
			filterList.add(curveBW);
			filterList.add(new PostToneFilter());
			break;
		// Particle effects are built from no-argument constructors and get neither the Context nor
		// an asset path here; each becomes a one-filter list.
		case PARTICLE_PEACH:
			PeachParticleEffect peachParticleEffect = new PeachParticleEffect();
			filterList.add(peachParticleEffect);
			break;
		case PARTICLE_LIPSTICK:
			LipstickParticleEffect lipstickParticleEffect = new LipstickParticleEffect();
			filterList.add(lipstickParticleEffect);
			break;
		case PARTICLE_CAKE:
			CakeParticleFilter cakeFilter = new CakeParticleFilter();
			filterList.add(cakeFilter);
			break;
		case PARTICLE_DOG:
			DogParticleFilter dogParticleFilter = new DogParticleFilter();
			filterList.add(dogParticleFilter);
			break;
		// The four emoji types share ResourceParticleFilter and differ only in the drawable
		// resource id passed to its constructor, so a new emoji type needs a drawable and a case
		// like these.
		case PARTICLE_EMOJI_TOMAS:
			ResourceParticleFilter tomasParticleFilter = new ResourceParticleFilter(R.drawable.particle_emoji_tomas_texture);
			filterList.add(tomasParticleFilter);
			break;
		case PARTICLE_EMOJI_SHIT:
			ResourceParticleFilter shitParticleFilter = new ResourceParticleFilter(R.drawable.particle_emoji_shit_texture);
			filterList.add(shitParticleFilter);
			break;
		case PARTICLE_EMOJI_KISS:
			ResourceParticleFilter kissParticleFilter = new ResourceParticleFilter(R.drawable.particle_emoji_kiss_texture);
			filterList.add(kissParticleFilter);
			break;
		case PARTICLE_EMOJI_ANGER:
			ResourceParticleFilter angerParticleFilter = new ResourceParticleFilter(R.drawable.particle_emoji_anger_texture);
			filterList.add(angerParticleFilter);
			break;
		case PARTICLE_CHICKEN:
			ChickenParticleFilter chickenParticleFilter = new ChickenParticleFilter();
			filterList.add(chickenParticleFilter);
			break;
		case PARTICLE_STAR:
			StarParticleEffect starParticleEffect = new StarParticleEffect();
			filterList.add(starParticleEffect);
			break;
		case PARTICLE_SNOWFLAKE:
			SnowflakeParticleEffect snowflakeParticleEffect = new SnowflakeParticleEffect();
			filterList.add(snowflakeParticleEffect);
			break;
		// All remaining types, such as the lookup, curve, mapping, shader and blend types, become
		// a one-element list; a type with no case in createSingleFilter throws from here instead
		// of returning an empty list.
		default:
			filterList.add(createSingleFilter(context, type));
			break;
		}
		// The list is handed to the caller as built; this class keeps no reference to it or to its
		// filters.
		return filterList;
	}

	/**
	 * Builds exactly one filter: each case assigns filter and breaks, and Java's
	 * definite-assignment rule accepts the final return only because the default branch throws
	 * instead of falling through with filter unset.
	 */
	private static GPUImageFilter createSingleFilter(Context context, FilterType type) {
		GPUImageFilter filter;
		switch (type) {
			case ORIGINAL:
				// ORIGINAL is still a lookup pass with its own original.png table, not a
				// pass-through, and it carries the 0.8f intensity.
				GPUImageLookupFilter lutOriginal = new GPUImageLookupFilter();
				// Several lookup types call setIntensity(0.8f) before loading their image, and
				// CAKE calls setIntensity(0.6f). Types without this call keep whatever the
				// GPUImageLookupFilter starts with, so adding or removing the call changes only
				// that type.
				lutOriginal.setIntensity(0.8f);
				lutOriginal.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/original.png"));
				filter = lutOriginal;
				break;
			case TEST:
				// TEST uses a GPUImageMultiplyBlendFilter with a multiply overlay image, the same
				// shape as the BLEND_MUL types further down.
				GPUImageMultiplyBlendFilter blend = new GPUImageMultiplyBlendFilter();
				blend.setBitmap(AssetLoader.loadBitmap(context, "filters/overlay/multiply.png"));
				filter = blend;
				break;
			case NATURE:
				GPUImageLookupFilter lutNature = new GPUImageLookupFilter();
				lutNature.setIntensity(0.8f);
				lutNature.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/nature.png"));
				filter = lutNature;
				break;
			case BEAUTY:
				GPUImageLookupFilter lutBeauty = new GPUImageLookupFilter();
				lutBeauty.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/beauty.png"));
				filter = lutBeauty;
				break;
			case FAIRY:
				GPUImageLookupFilter lutFairy = new GPUImageLookupFilter();
				lutFairy.setIntensity(0.8f);
				lutFairy.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/fairy.png"));
				filter = lutFairy;
				break;
			case SCENT:
				GPUImageLookupFilter lutScent = new GPUImageLookupFilter();
				lutScent.setIntensity(0.8f);
				lutScent.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/scent.png"));
				filter = lutScent;
				break;
			case BABY:
				GPUImageLookupFilter lutBaby = new GPUImageLookupFilter();
				lutBaby.setIntensity(0.8f);
				lutBaby.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/baby.png"));
				filter = lutBaby;
				break;
			case CHILD:
				GPUImageLookupFilter lutChild = new GPUImageLookupFilter();
				lutChild.setIntensity(0.8f);
				lutChild.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/child.png"));
				filter = lutChild;
				break;
			case FRESH:
				GPUImageLookupFilter lutFresh = new GPUImageLookupFilter();
				lutFresh.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/fresh.png"));
				filter = lutFresh;
				break;
			case CAKE:
				GPUImageLookupFilter lutCake = new GPUImageLookupFilter();
				lutCake.setIntensity(0.6f);
				lutCake.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/cake.png"));
				filter = lutCake;
				break;
			case ALICE:
				GPUImageLookupFilter lutAlice = new GPUImageLookupFilter();
				lutAlice.setIntensity(0.8f);
				lutAlice.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/alice.png"));
				filter = lutAlice;
				break;
			case MUSE:
				GPUImageLookupFilter lutMuse = new GPUImageLookupFilter();
				lutMuse.setIntensity(0.8f);
				lutMuse.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/muse.png"));
				filter = lutMuse;
				break;
			case ALGA:
				GPUImageLookupFilter lutAlga = new GPUImageLookupFilter();
				lutAlga.setIntensity(0.8f);
				lutAlga.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/alga.png"));
				filter = lutAlga;
				break;
			case ICE:
				GPUImageLookupFilter lutIce = new GPUImageLookupFilter();
				lutIce.setIntensity(0.8f);
				lutIce.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/ice.png"));
				filter = lutIce;
				break;
			case BALLET:
				GPUImageLookupFilter lutBallet = new GPUImageLookupFilter();
				lutBallet.setIntensity(0.8f);
				lutBallet.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/ballet.png"));
				filter = lutBallet;
				break;
			case MORN:
				GPUImageLookupFilter lutMorn = new GPUImageLookupFilter();
				lutMorn.setIntensity(0.8f);
				lutMorn.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/morn.png"));
				filter = lutMorn;
				break;
			case RUDDY:
				GPUImageLookupFilter lutRuddy = new GPUImageLookupFilter();
				lutRuddy.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/ruddy.png"));
				filter = lutRuddy;
				break;
			case BLONDE:
				GPUImageLookupFilter lutBlonde = new GPUImageLookupFilter();
				lutBlonde.setIntensity(0.8f);
				lutBlonde.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/blonde.png"));
				filter = lutBlonde;
				break;
			case PINK:
				GPUImageLookupFilter lutPink = new GPUImageLookupFilter();
				lutPink.setIntensity(0.8f);
				lutPink.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/pink.png"));
				filter = lutPink;
				break;
			case CANDY:
				GPUImageLookupFilter lutCandy = new GPUImageLookupFilter();
				lutCandy.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/candy.png"));
				filter = lutCandy;
				break;
			case DEW:
				GPUImageLookupFilter lutDew = new GPUImageLookupFilter();
				lutDew.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/dew.png"));
				filter = lutDew;
				break;
			case BBQ:
				GPUImageLookupFilter lutBbq = new GPUImageLookupFilter();
				lutBbq.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/bbq.png"));
				filter = lutBbq;
				break;
			case TASTY:
				GPUImageLookupFilter lutTasty = new GPUImageLookupFilter();
				lutTasty.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/tasty.png"));
				filter = lutTasty;
				break;
			case SWEETY:
				GPUImageLookupFilter lutSweety = new GPUImageLookupFilter();
				lutSweety.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/sweety.png"));
				filter = lutSweety;
				break;
			case LEMONADE:
				GPUImageLookupFilter lutLemonade = new GPUImageLookupFilter();
				lutLemonade.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/lemonade.png"));
				filter = lutLemonade;
				break;
			case LANDFORM:
				GPUImageLookupFilter lutLandform = new GPUImageLookupFilter();
				lutLandform.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/landform.png"));
				filter = lutLandform;
				break;
			case SAKURA:
				GPUImageLookupFilter lutSakura = new GPUImageLookupFilter();
				lutSakura.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/sakura.png"));
				filter = lutSakura;
				break;
			case SUNSHINE:
				GPUImageLookupFilter lutSunshire = new GPUImageLookupFilter();
				lutSunshire.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/sunshine.png"));
				filter = lutSunshire;
				break;
			case SUMMER:
				GPUImageLookupFilter lutSummer = new GPUImageLookupFilter();
				lutSummer.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/summer.png"));
				filter = lutSummer;
				break;
			case CALM:
				GPUImageLookupFilter lutCalm = new GPUImageLookupFilter();
				lutCalm.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/calm.png"));
				filter = lutCalm;
				break;
			case SADNESS:
				GPUImageLookupFilter lutSadness = new GPUImageLookupFilter();
				lutSadness.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/sadness.png"));
				filter = lutSadness;
				break;
			case YOUTH:
				GPUImageLookupFilter lutYouth = new GPUImageLookupFilter();
				lutYouth.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/youth.png"));
				filter = lutYouth;
				break;
			case ANCIENT:
				GPUImageLookupFilter lutAncient = new GPUImageLookupFilter();
				lutAncient.setIntensity(0.8f);
				lutAncient.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/ancient.png"));
				filter = lutAncient;
				break;
			case GRAY:
				// GRAY is also used by TREE and UNREAL in createFilters, so changing the asset or
				// settings here changes those two chains as well.
				GPUImageLookupFilter lutRoyalblue = new GPUImageLookupFilter();
				lutRoyalblue.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/gray.png"));
				filter = lutRoyalblue;
				break;
			case PEACH:
				GPUImageLookupFilter lutPeach = new GPUImageLookupFilter();
				lutPeach.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/peach.png"));
				filter = lutPeach;
				break;
			case MONROE:
				// MONROE, ROYALBLUE and TOASTER are single tone-curve filters with no
				// PostToneFilter after them, unlike POSTER and BW in createFilters.
				GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
				InputStream is =AssetLoader.openStream(context, "filters/curves/2.acv");
				curve.setFromCurveFileInputStream(is);
				filter = curve;
				break;
			case ROYALBLUE:
				GPUImageToneCurveFilter curveRoyalblue = new GPUImageToneCurveFilter();
				InputStream isRoyalblue =AssetLoader.openStream(context, "filters/curves/4.acv");
				curveRoyalblue.setFromCurveFileInputStream(isRoyalblue);
				filter = curveRoyalblue;
				break;
			// The braces give each mapping case its own scope, so both can declare mappingFilter,
			// effectInfo, data and request without clashing. The EffectInfo is filled by hand with
			// a null constructor argument, state 0, a name, the mapping/filter folder and type 4;
			// MappingDataFactory.create turns it into EmojiData, which both the EmojiRequest and
			// prepare take, so create has to run first.
			case MAPPING_FILTER_SUNSHINE: {
				MappingFilter mappingFilter = new MappingFilter(0);
				EffectInfo effectInfo = new EffectInfo(null);
				effectInfo.setState(0);
				effectInfo.setName("sunshine");
				effectInfo.setFolder("mapping/filter");
				effectInfo.setType(4);
				EmojiData data = MappingDataFactory.create(effectInfo);
				EmojiRequest request = new EmojiRequest(data, true, effectInfo.getRequestConfig());
				mappingFilter.prepare(data, request, effectInfo.getFilterConfig());
				filter = mappingFilter;
				break;
			}
			// Identical to MAPPING_FILTER_SUNSHINE except for the name passed to setName.
			case MAPPING_FILTER_STAR: {
				MappingFilter mappingFilter = new MappingFilter(0);
				EffectInfo effectInfo = new EffectInfo(null);
				effectInfo.setState(0);
				effectInfo.setName("star");
				effectInfo.setFolder("mapping/filter");
				effectInfo.setType(4);
				EmojiData data = MappingDataFactory.create(effectInfo);
				EmojiRequest request = new EmojiRequest(data, true, effectInfo.getRequestConfig());
				mappingFilter.prepare(data, request, effectInfo.getFilterConfig());
				filter = mappingFilter;
				break;
			}
			case TOASTER:
				GPUImageToneCurveFilter curveToaster = new GPUImageToneCurveFilter();
				InputStream isToaster =AssetLoader.openStream(context, "filters/curves/6.acv");
				curveToaster.setFromCurveFileInputStream(isToaster);
				filter = curveToaster;
				break;
			case SKIN_DETECT1:
				// ShaderFilter takes only a GLSL asset path; the two skin-detect types differ only
				// in which fragment shader file they name.
				filter = new ShaderFilter("shaders/skin_detect_fragment.glsl");
				break;
			case SKIN_DETECT2:
				filter = new ShaderFilter("shaders/skin_detect_fragment2.glsl");
				break;
			case WILLOW:
				// The named effect classes from here on are built with no Context or asset
				// argument, so any assets they use are not loaded by this method.
				filter = new WillowFilter();
				break;
			case VALENCIA:
				filter = new ValenciaFilter();
				break;
			case AMARO:
				filter = new AmaroFilter();
				break;
			case LARK:
				// MappedLookupFilter receives its map path in the constructor rather than a
				// decoded bitmap, so unlike the GPUImageLookupFilter cases no AssetLoader call
				// happens here; LARK, JUNO, SLUMBER and LUDWIG differ only in that path.
				filter = new MappedLookupFilter("filters/lark/map.png");
				break;
			case GINGHAM:
				filter = new GinghamFilter();
				break;
			case SIERRA:
				filter = new SierraFilter();
				break;
			case JUNO:
				filter = new MappedLookupFilter("filters/juno/map.png");
				break;
			case CLARENDON:
				filter = new ClarendonFilter();
				break;
			case BLUISH:
				// BLUISH loads a file named overlay.png, but it goes into a GPUImageLookupFilter the
				// same way the lookup images do.
				GPUImageLookupFilter blueLut = new GPUImageLookupFilter();
				blueLut.setBitmap(AssetLoader.loadBitmap(context, "filters/bluish/overlay.png"));
				filter = blueLut;
				break;
			case SLUMBER:
				filter = new MappedLookupFilter("filters/slumber/map.png");
				break;
			case LUDWIG:
				filter = new MappedLookupFilter("filters/ludwig/map.png");
				break;
			case MAYFAIR:
				filter = new MayfairFilter();
				break;
			case PERPETUA:
				filter = new PerpetuaFilter();
				break;
			case LOFI:
				filter = new LofiFilter();
				break;
			case DELICACY:
				GPUImageLookupFilter lutDelicacy = new GPUImageLookupFilter();
				lutDelicacy.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/delicacy.png"));
				filter = lutDelicacy;
				break;
			case MELLOW:
				GPUImageLookupFilter lutMellow = new GPUImageLookupFilter();
				lutMellow.setBitmap(AssetLoader.loadBitmap(context, "filters/lut/mellow.png"));
				filter = lutMellow;
				break;
			// The four BLEND_MUL types differ only in which mul_N.png overlay the multiply blend
			// receives.
			case BLEND_MUL_1:
				GPUImageMultiplyBlendFilter blendMul1 = new GPUImageMultiplyBlendFilter();
				blendMul1.setBitmap(AssetLoader.loadBitmap(context, "filters/overlay/mul_1.png"));
				filter = blendMul1;
				break;
			case BLEND_MUL_2:
				GPUImageMultiplyBlendFilter blendMul2 = new GPUImageMultiplyBlendFilter();
				blendMul2.setBitmap(AssetLoader.loadBitmap(context, "filters/overlay/mul_2.png"));
				filter = blendMul2;
				break;
			case BLEND_MUL_3:
				GPUImageMultiplyBlendFilter blendMul3 = new GPUImageMultiplyBlendFilter();
				blendMul3.setBitmap(AssetLoader.loadBitmap(context, "filters/overlay/mul_3.png"));
				filter = blendMul3;
				break;
			case BLEND_MUL_4:
				GPUImageMultiplyBlendFilter blendMul4 = new GPUImageMultiplyBlendFilter();
				blendMul4.setBitmap(AssetLoader.loadBitmap(context, "filters/overlay/mul_4.png"));
				filter = blendMul4;
				break;
			// Reached by any FilterType with no case in this switch, for example NORMAL, PET,
			// BUILD or OCEAN, and also by types that createFilters handles itself, such as TREE,
			// if they are ever passed here directly.
			default:
				throw new IllegalStateException("No filter of that type!");

		}
		return filter;
	}

}
