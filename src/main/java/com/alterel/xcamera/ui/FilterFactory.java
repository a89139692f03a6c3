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

import jp.co.cyberagent.android.gpuimage.b.a;
import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.f;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.i;
import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.n;

/**
 * Builds the GPUImage filter chain for each {@link FilterType}.
 * */
public class FilterFactory {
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
	 * Returns a new list on every call, so callers can change it freely. Each branch adds at least
	 * one filter, so the list is never empty. Multi-step effects are added in their chain order,
	 * so reordering the add calls changes the result. Types without their own case here fall to
	 * createSingleFilter, which throws IllegalStateException for any type it does not know either.
	 */
	public static List<d> createFilters(Context context, FilterType type) {
		List<d> filterList = new ArrayList<>();
		switch (type) {
		// TREE and UNREAL share one pipeline: the GRAY filter from createSingleFilter, then an f,
		// then a g loaded with a vignette image. Only the vignette asset differs between the two.
		case TREE:
			// Reuses the GRAY branch rather than building its own copy, so a change to GRAY also
			// changes TREE and UNREAL.
			filterList.add(createSingleFilter(context, FilterType.GRAY));
			filterList.add(new f());
			g vig = new g();
			vig.a(a.d(context, "filters/vignettes/tree.png"));
			filterList.add(vig);
			break;
		case UNREAL:
			filterList.add(createSingleFilter(context, FilterType.GRAY));
			filterList.add(new f());
			g vig2 = new g();
			vig2.a(a.d(context, "filters/vignettes/city.png"));
			filterList.add(vig2);
			break;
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
		// MOTTLED runs an h with a map image first, then the overlay asset on top of it.
		case MOTTLED:
			h mottledLut = new h();
			mottledLut.a(a.e(context, "filters/mottled/map.png"));
			filterList.add(mottledLut);
			OverlayFilter mottledFilter = new OverlayFilter(context);
			mottledFilter.setOverlayAsset("filters/mottled/overlay9_16.png");
			filterList.add(mottledFilter);
			break;
		case HALO:
			OverlayFilter haloFilter = new OverlayFilter(context);
			haloFilter.setOverlayAsset("filters/halo/overlay.png");
			filterList.add(haloFilter);
			break;
		case OILPAINT:
			OilPaintFilter oilPaintFilter = new OilPaintFilter(context);
			oilPaintFilter.setOverlayAsset("filters/oilpaint/overlay9_16.png");
			filterList.add(oilPaintFilter);
			break;
		// SOLID uses two textures, an h with a lookup image followed by a j with an overlay image,
		// in that order.
		case SOLID:
			h lut = new h();
			lut.a(a.e(context, "filters/solid/lut.png"));
			filterList.add(lut);
			j overlay = new j();
			overlay.a(a.e(context, "filters/solid/overlay.png"));
			filterList.add(overlay);
			break;
		// RAINBOW reuses the fairy.png image that the FAIRY type also loads, then hard-light
		// blends a rainbow overlay over the result.
		case RAINBOW:
			h lutRainbow = new h();
			lutRainbow.a(a.e(context, "filters/lut/fairy.png"));
			filterList.add(lutRainbow);
			BlendFilter blendFilter = new BlendFilter(BlendFilter.BlendMode.BLEND_HARDLIGHT);
			blendFilter.a(a.d(context, "filters/overlay/rainbow2.png"));
			filterList.add(blendFilter);
			break;
		// The curve is read from an .acv asset stream before the overlay is added after it.
		case STAGE:
			n curve = new n();
			InputStream is1 = a.c(context, "filters/curves/5.acv");
			curve.a(is1);
			filterList.add(curve);

			j overlaySTAGE = new j();
			overlaySTAGE.a(a.d(context, "filters/vignettes/light.png"));
			filterList.add(overlaySTAGE);
			break;
		// POSTER and BW follow the same shape: a curve from a different .acv file, then an f.
		case POSTER:
			n curvePoster = new n();
			InputStream isPoster = a.c(context, "filters/curves/3.acv");
			curvePoster.a(isPoster);
			filterList.add(curvePoster);
			filterList.add(new f());
			break;
		case BW:
			n curveBW = new n();
			InputStream is5 = a.c(context, "filters/curves/1.acv");
			curveBW.a(is5);
			filterList.add(curveBW);
			filterList.add(new f());
			break;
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
		// The four emoji particle types share one filter class and differ only in the drawable
		// texture passed in.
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
		// All other types become a one-element list built by createSingleFilter.
		default:
			filterList.add(createSingleFilter(context, type));
			break;
		}
		return filterList;
	}

	/**
	 * Builds exactly one filter for the type. NORMAL, PET, BUILD, PLANTS, OCEAN and MOUNTAIN have
	 * no case here or in createFilters, so they reach the default and throw. Types with their own
	 * case in createFilters are also not handled here unless listed below.
	 */
	private static d createSingleFilter(Context context, FilterType type) {
		d filter;
		switch (type) {
			case ORIGINAL:
				h lutOriginal = new h();
				// Several lookup types call a(0.8f) before loading their image, and CAKE calls
				// a(0.6f). Types without this call keep whatever the h starts with, so adding or
				// removing the call changes only that type.
				lutOriginal.a(0.8f);
				lutOriginal.a(a.e(context, "filters/lut/original.png"));
				filter = lutOriginal;
				break;
			case TEST:
				// TEST uses an i with a multiply overlay image, the same shape as the BLEND_MUL
				// types further down.
				i blend = new i();
				blend.a(a.d(context, "filters/overlay/multiply.png"));
				filter = blend;
				break;
			case NATURE:
				h lutNature = new h();
				lutNature.a(0.8f);
				lutNature.a(a.e(context, "filters/lut/nature.png"));
				filter = lutNature;
				break;
			case BEAUTY:
				h lutBeauty = new h();
				lutBeauty.a(a.e(context, "filters/lut/beauty.png"));
				filter = lutBeauty;
				break;
			case FAIRY:
				h lutFairy = new h();
				lutFairy.a(0.8f);
				lutFairy.a(a.e(context, "filters/lut/fairy.png"));
				filter = lutFairy;
				break;
			case SCENT:
				h lutScent = new h();
				lutScent.a(0.8f);
				lutScent.a(a.e(context, "filters/lut/scent.png"));
				filter = lutScent;
				break;
			case BABY:
				h lutBaby = new h();
				lutBaby.a(0.8f);
				lutBaby.a(a.e(context, "filters/lut/baby.png"));
				filter = lutBaby;
				break;
			case CHILD:
				h lutChild = new h();
				lutChild.a(0.8f);
				lutChild.a(a.e(context, "filters/lut/child.png"));
				filter = lutChild;
				break;
			case FRESH:
				h lutFresh = new h();
				lutFresh.a(a.e(context, "filters/lut/fresh.png"));
				filter = lutFresh;
				break;
			case CAKE:
				h lutCake3 = new h();
				lutCake3.a(0.6f);
				lutCake3.a(a.e(context, "filters/lut/cake.png"));
				filter = lutCake3;
				break;
			case ALICE:
				h lutAlice = new h();
				lutAlice.a(0.8f);
				lutAlice.a(a.e(context, "filters/lut/alice.png"));
				filter = lutAlice;
				break;
			case MUSE:
				h lutMuse = new h();
				lutMuse.a(0.8f);
				lutMuse.a(a.e(context, "filters/lut/muse.png"));
				filter = lutMuse;
				break;
			case ALGA:
				h lutAlga = new h();
				lutAlga.a(0.8f);
				lutAlga.a(a.e(context, "filters/lut/alga.png"));
				filter = lutAlga;
				break;
			case ICE:
				h lutIce = new h();
				lutIce.a(0.8f);
				lutIce.a(a.e(context, "filters/lut/ice.png"));
				filter = lutIce;
				break;
			case BALLET:
				h lutBallet = new h();
				lutBallet.a(0.8f);
				lutBallet.a(a.e(context, "filters/lut/ballet.png"));
				filter = lutBallet;
				break;
			case MORN:
				h lutMorn = new h();
				lutMorn.a(0.8f);
				lutMorn.a(a.e(context, "filters/lut/morn.png"));
				filter = lutMorn;
				break;
			case RUDDY:
				h lutRuddy = new h();
				lutRuddy.a(a.e(context, "filters/lut/ruddy.png"));
				filter = lutRuddy;
				break;
			case BLONDE:
				h lutBlonde = new h();
				lutBlonde.a(0.8f);
				lutBlonde.a(a.e(context, "filters/lut/blonde.png"));
				filter = lutBlonde;
				break;
			case PINK:
				h lutPink = new h();
				lutPink.a(0.8f);
				lutPink.a(a.e(context, "filters/lut/pink.png"));
				filter = lutPink;
				break;
			case CANDY:
				h lutCandy = new h();
				lutCandy.a(a.e(context, "filters/lut/candy.png"));
				filter = lutCandy;
				break;
			case DEW:
				h lutDew = new h();
				lutDew.a(a.e(context, "filters/lut/dew.png"));
				filter = lutDew;
				break;
			case BBQ:
				h lutBbq = new h();
				lutBbq.a(a.e(context, "filters/lut/bbq.png"));
				filter = lutBbq;
				break;
			case TASTY:
				h lutTasty = new h();
				lutTasty.a(a.e(context, "filters/lut/tasty.png"));
				filter = lutTasty;
				break;
			case SWEETY:
				h lutSweety = new h();
				lutSweety.a(a.e(context, "filters/lut/sweety.png"));
				filter = lutSweety;
				break;
			case LEMONADE:
				h lutLemonade = new h();
				lutLemonade.a(a.e(context, "filters/lut/lemonade.png"));
				filter = lutLemonade;
				break;
			case LANDFORM:
				h lutLandform = new h();
				lutLandform.a(a.e(context, "filters/lut/landform.png"));
				filter = lutLandform;
				break;
			case SAKURA:
				h lutSakura = new h();
				lutSakura.a(a.e(context, "filters/lut/sakura.png"));
				filter = lutSakura;
				break;
			case SUNSHINE:
				h lutSunshire = new h();
				lutSunshire.a(a.e(context, "filters/lut/sunshine.png"));
				filter = lutSunshire;
				break;
			case SUMMER:
				h lutSummer = new h();
				lutSummer.a(a.e(context, "filters/lut/summer.png"));
				filter = lutSummer;
				break;
			case CALM:
				h lutCalm = new h();
				lutCalm.a(a.e(context, "filters/lut/calm.png"));
				filter = lutCalm;
				break;
			case SADNESS:
				h lutSadness = new h();
				lutSadness.a(a.e(context, "filters/lut/sadness.png"));
				filter = lutSadness;
				break;
			case YOUTH:
				h lutYouth = new h();
				lutYouth.a(a.e(context, "filters/lut/youth.png"));
				filter = lutYouth;
				break;
			case ANCIENT:
				h lutAncient = new h();
				lutAncient.a(0.8f);
				lutAncient.a(a.e(context, "filters/lut/ancient.png"));
				filter = lutAncient;
				break;
			// GRAY is also pulled in by the TREE and UNREAL pipelines in createFilters.
			case GRAY:
				h lutRoyalblue = new h();
				lutRoyalblue.a(a.e(context, "filters/lut/gray.png"));
				filter = lutRoyalblue;
				break;
			case PEACH:
				h lutPeach = new h();
				lutPeach.a(a.e(context, "filters/lut/peach.png"));
				filter = lutPeach;
				break;
			case MONROE:
				n curve = new n();
				InputStream is =a.c(context, "filters/curves/2.acv");
				curve.a(is);
				filter = curve;
				break;
			case ROYALBLUE:
				n curveRoyalblue = new n();
				InputStream isRoyalblue =a.c(context, "filters/curves/4.acv");
				curveRoyalblue.a(isRoyalblue);
				filter = curveRoyalblue;
				break;
			// The two mapping types are built the same way and differ only in the name set on the
			// EffectInfo. The name and folder select the data that MappingDataFactory loads. The
			// request and filter configs come from that same EffectInfo, so it must be fully set
			// before create is called.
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
				n curve2 = new n();
				InputStream is2 =a.c(context, "filters/curves/6.acv");
				curve2.a(is2);
				filter = curve2;
				break;
			// The skin-detect types take a shader asset path and no Context.
			case SKIN_DETECT1:
				filter = new ShaderFilter("shaders/skin_detect_fragment.glsl");
				break;
			case SKIN_DETECT2:
				filter = new ShaderFilter("shaders/skin_detect_fragment2.glsl");
				break;
			case WILLOW:
				filter = new WillowFilter();
				break;
			case VALENCIA:
				filter = new ValenciaFilter();
				break;
			case AMARO:
				filter = new AmaroFilter();
				break;
			case LARK:
				// LARK, JUNO, SLUMBER and LUDWIG differ only in the map image path passed to
				// MappedLookupFilter.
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
				// BLUISH loads a file named overlay.png, but it goes into an h the same way the
				// lookup images do.
				h blueLut = new h();
				blueLut.a(a.e(context, "filters/bluish/overlay.png"));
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
				h lutDelicacy = new h();
				lutDelicacy.a(a.e(context, "filters/lut/delicacy.png"));
				filter = lutDelicacy;
				break;
			case MELLOW:
				h lutMellow = new h();
				lutMellow.a(a.e(context, "filters/lut/mellow.png"));
				filter = lutMellow;
				break;
			case BLEND_MUL_1:
				i blendMul1 = new i();
				blendMul1.a(a.d(context, "filters/overlay/mul_1.png"));
				filter = blendMul1;
				break;
			case BLEND_MUL_2:
				i blendMul2 = new i();
				blendMul2.a(a.d(context, "filters/overlay/mul_2.png"));
				filter = blendMul2;
				break;
			case BLEND_MUL_3:
				i blendMul3 = new i();
				blendMul3.a(a.d(context, "filters/overlay/mul_3.png"));
				filter = blendMul3;
				break;
			case BLEND_MUL_4:
				i blendMul4 = new i();
				blendMul4.a(a.d(context, "filters/overlay/mul_4.png"));
				filter = blendMul4;
				break;
			default:
				// Reached by any type not listed above, including every type that only
				// createFilters handles, if it gets passed here directly.
				throw new IllegalStateException("No filter of that type!");

		}
		return filter;
	}

}
