/*
 * Runs the particle filters without a GPU, moving Robolectric's SystemClock by hand to check when
 * each filter spawns, moves and recycles its particles. BufferShadow makes glGenBuffers hand out
 * increasing ids. The anonymous subclasses capture the list a filter passes to spawnParticles, so
 * the test can inspect the live particles. Positions come from the translation part of each
 * particle's transform, and deaths are counted across a list.
 */
package com.alterel.xcamera.effects.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.effect.particle.BubbleParticle;
import com.alterel.xcamera.effect.particle.LeafParticle;
import com.alterel.xcamera.particle.model.Particle;
import com.alterel.xcamera.util.BufferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.MatrixStack;

/** Particle filters and their particles over time, on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParticleFilterTest.BufferShadow.class)
public class ParticleFilterTest {

    /** GLES20 as Robolectric shadows it, handing out buffer ids as it does texture ids. */
    @Implements(GLES20.class)
    public static class BufferShadow extends ShadowGLES20 {
        /**
         * Static, so the ids keep rising across every filter in the run; the first one handed out
         * is 1.
         */
        private static int buffers;

        @Implementation
        protected static void glGenBuffers(int n, int[] ids, int offset) {
            for (int i = 0; i < n; i++) {
                ids[offset + i] = ++buffers;
            }
        }
    }

    /** Each filter's particle list, caught as the filter spawns into it. */
    private List<Particle> particles = new ArrayList<>();

    private void advance(long millis) {
        // Robolectric keeps SystemClock still, so particle ages and spawn intervals only move when
        // this is called.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    private static void draw(ParticleFilter filter) {
        // A draw with no input texture or buffers, used only so the filter runs its per-frame
        // update and any queued tasks.
        filter.onDraw(-1, null, null, null);
    }

    private static float[] position(Particle particle) {
        MatrixStack matrix = new MatrixStack();
        particle.applyTransform(matrix);
        float[] mvp = matrix.getMvpMatrix();
        // Entries 12 and 13 of the column-major matrix are the x and y translation, that is, where
        // the particle sits.
        return new float[] {mvp[12], mvp[13]};
    }

    private static int dead(List<Particle> list) {
        int count = 0;
        for (Particle particle : list) {
            count += particle.isDead() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void cakeFilterSpawnsOverTimeMovesAndRecyclesItsParticles() {
        CakeParticleFilter filter = new CakeParticleFilter() {
            @Override
            protected void spawnParticles(List<Particle> list, int width, int height) {
                particles = list;
                super.spawnParticles(list, width, height);
            }
        };
        filter.onInit();
        advance(500);
        // Setting the output size spawns the first cake, here 500 ms after init.
        filter.onOutputSizeChanged(720, 1280);
        assertEquals(1, particles.size());
        // A draw with no time passed adds nothing, because the next cake is due 400 ms after the
        // last one.
        draw(filter);
        assertEquals("one cake per 400 ms", 1, particles.size());
        // Each 401 ms step passes the interval once, so each draw adds one cake, from 2 up to 18.
        for (int i = 2; i <= 18; i++) {
            advance(401);
            draw(filter);
            assertEquals(i, particles.size());
        }
        // Index 17 is the newest cake. One second later it has kept its x, and its y has gone
        // down.
        float[] before = position(particles.get(17));
        advance(1000);
        float[] after = position(particles.get(17));
        assertEquals(before[0], after[0], 1e-6);
        assertTrue("cakes fall", after[1] < before[1]);

        // At the cap, another interval adds nothing.
        advance(401);
        draw(filter);
        assertEquals("full at 18", 18, particles.size());
        // After 11 s every cake is dead but still in the list, and the next draw revives exactly
        // one of them instead of growing the list.
        advance(11000);
        assertEquals(18, dead(particles));
        draw(filter);
        assertEquals("one dead cake starts again a frame", 17, dead(particles));
    }

    @Test
    public void spawnRulesOfTheOtherFilters() {
        List<Particle> list = new ArrayList<>();
        // the burst: all fifteen at once, again only when every one is dead
        ResourceParticleFilter burst = new ResourceParticleFilter(R.drawable.particle_emoji_kiss_texture);
        // The kiss burst spawns 15 in one call. A call 300 ms later, with all of them alive,
        // changes nothing. By 1.6 s all have died, so the next call revives the whole set.
        burst.spawnParticles(list, 720, 1280);
        assertEquals(15, list.size());
        advance(300);
        burst.spawnParticles(list, 720, 1280);
        assertEquals(0, dead(list));
        advance(1300);
        assertEquals(15, dead(list));
        burst.spawnParticles(list, 720, 1280);
        assertEquals(0, dead(list));

        // chicks: one every 200 ms; the cycle's last slot waits until the others are gone
        list.clear();
        ChickenParticleFilter chicks = new ChickenParticleFilter();
        // Eight calls, each more than the 200 ms interval apart, still leave only five chicks in
        // the list.
        for (int i = 0; i < 8; i++) {
            advance(201);
            chicks.spawnParticles(list, 720, 1280);
        }
        assertEquals(5, list.size());
        // After 3 s all five are dead, and the next call appends a sixth live chick instead of
        // reviving one.
        advance(3000);
        assertEquals("walked off the view", 5, dead(list));
        chicks.spawnParticles(list, 720, 1280);
        assertEquals(6, list.size());
        assertFalse(list.get(5).isDead());

        // dogs: one a frame up to thirty, then every dead one at once
        list.clear();
        DogParticleFilter dogs = new DogParticleFilter();
        // With no time passing, 31 calls stop at 30 dogs. After 2.1 s all are dead, and a single
        // call revives every one.
        for (int i = 0; i < 31; i++) {
            dogs.spawnParticles(list, 720, 1280);
        }
        assertEquals(30, list.size());
        advance(2100);
        assertEquals(30, dead(list));
        dogs.spawnParticles(list, 720, 1280);
        assertEquals(0, dead(list));
    }

    @Test
    public void sizeAndLifecycleRules() {
        StarParticleEffect stars = new StarParticleEffect() {
            @Override
            protected void spawnParticles(List<Particle> list, int width, int height) {
                particles = list;
                super.spawnParticles(list, width, height);
            }
        };
        stars.onInit();
        stars.onOutputSizeChanged(720, 1280);
        Particle first = particles.get(0);
        // 360x640 has the same 9:16 aspect as 720x1280, so the list keeps its particle objects,
        // while 1280x720 replaces them.
        stars.onOutputSizeChanged(360, 640);
        assertTrue("the same aspect keeps the particles", particles.get(0) == first);
        stars.onOutputSizeChanged(1280, 720);
        assertTrue("a new aspect spawns anew", particles.get(0) != first);
        // A zero width must throw IllegalArgumentException; reaching the next line fails the test.
        try {
            stars.onOutputSizeChanged(0, 720);
            assertTrue("a zero size is refused", false);
        } catch (IllegalArgumentException expected) {
            // refused
        }

        // a pause stops the particles (queued for the GL thread, run by the next draw)
        stars.setPaused(true);
        // This draw runs the queued pause. After that, 5 s of clock time neither moves the
        // particle in y nor kills it.
        draw(stars);
        float[] before = position(particles.get(0));
        advance(5000);
        assertEquals(before[1], position(particles.get(0))[1], 1e-6);
        assertFalse(particles.get(0).isDead());

        // a filter set up again (a new GL context) loads its sprite sheet again
        ResourceParticleFilter burst = new ResourceParticleFilter(R.drawable.particle_emoji_anger_texture);
        burst.onInit();
        burst.onOutputSizeChanged(720, 1280);
        burst.onDestroy();
        burst.onInit();
        assertNotEquals(-1, burst.textureId);
    }

    @Test
    public void particleModels() {
        // a bubble stays opaque for half its life and then fades to nothing
        BubbleParticle bubble = new BubbleParticle(720, 1280);
        assertEquals(1f, bubble.getAlpha(), 0f);
        // 10 s is past the bubble's life, so its alpha has reached zero or below and it counts as
        // dead.
        advance(10000);
        assertTrue(bubble.getAlpha() <= 0f);
        assertTrue(bubble.isDead());

        // a leaf starts on the top edge within the view's width and falls
        LeafParticle leaf = new LeafParticle(720, 1280);
        // The top edge is y = 1, and x runs across the width-to-height ratio, 720/1280 = 0.5625,
        // on either side of the centre.
        float[] start = position(leaf);
        assertEquals(1f, start[1], 1e-5);
        assertTrue(Math.abs(start[0]) <= 720 / 1280f);
        advance(1000);
        assertTrue(position(leaf)[1] < 1f);

        // sprite-sheet frames run in row order, four corners each
        float[] coords = BufferUtils.createTexCoords(1, 4);
        // 4 frames × 4 corners × 2 floats = 32. The second frame starts at index 8 and runs from u
        // = 0.25 to u = 0.5, a quarter of the sheet, with v reaching 1.
        assertEquals(32, coords.length);
        assertEquals(0.25f, coords[8], 0f);
        assertEquals(0.5f, coords[12], 0f);
        assertEquals(1f, coords[9 + 2], 0f);
    }
}
