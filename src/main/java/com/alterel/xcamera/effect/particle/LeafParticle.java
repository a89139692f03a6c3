/*
 * Models a leaf that starts at a random x on the vertical bound, moves in a straight line while
 * spinning around the z axis, and fades from a chosen point in its life. reset picks one of four
 * variants: 0–2 get a spinning falling leaf, 3 a smaller leaf without spin. applyTransform stores
 * the latest position, which isOffscreen tests against the bounds.
 */
package com.alterel.xcamera.effect.particle;

import com.alterel.xcamera.particle.model.Particle;

public class LeafParticle extends Particle {
	/**
	 * Holds the last position computed by applyTransform, seeded with the start position in
	 * initState; isOffscreen reads these instead of recomputing.
	 */
	private float positionX = 0.0F;
	private float positionY = 0.0F;
	private float angle = 0.0F;
	private float spinSpeed = 0.0F;
	/**
	 * Elapsed time after which getAlpha starts fading, a whole number of tenths of duration from 0
	 * to 9.
	 */
	private int fadeStart;

	public LeafParticle(int width, int height) {
		super(width, height);
		reset();
	}

	/**
	 * One falling leaf in ten moves down faster, with velocityY of −0.24 to −0.72 × scale instead
	 * of −0.13 to −0.33. One in five spins by up to ±90 degrees per applyTransform call, the rest
	 * by up to ±10.
	 */
	private void initFallingLeaf() {
		this.sizeX = ((6.0F + 10.0F * random.nextFloat()) * scale);
		this.sizeY = this.sizeX;
		this.velocityX = ((0.426F * (random.nextFloat() - 0.5F)) * scale);
		if ((random.nextInt(10) % 10) == 0) {
			this.velocityY = (-scale * (0.24F + 0.48F * random.nextFloat()));
		} else {
			this.velocityY = (-scale * (0.13F + 0.2F * random.nextFloat()));
		}
		this.angle = 0;
		if ((random.nextInt(5) % 5) == 0) {
			this.spinSpeed = (90.0F * (2.0F * (random.nextFloat() - 0.5F)));
			return;
		}
		this.spinSpeed = (10.0F * (2.0F * (random.nextFloat() - 0.5F)));
	}

	private void initSmallLeaf() {
		this.sizeX = ((2.0F + 5.0F * random.nextFloat()) * scale);
		this.sizeY = this.sizeX;
		this.velocityX = ((0.426F * (random.nextFloat() - 0.5F)) * scale);
		this.velocityY = (-scale * (0.13F + 0.2F * random.nextFloat()));
		this.angle = 0;
		this.spinSpeed = 0;
	}

	private void initState() {
		// Duration is a random value below 13500 divided by scale. fadeStart multiplies before
		// dividing by 10, so duration 8000 with a draw of 3 gives 2400.
		this.duration = (int) (random.nextInt(13500) / scale);
		this.fadeStart = (this.duration * random.nextInt(10) / 10);
		randomizeOrigin();
		this.positionX = this.startX;
		this.positionY = this.startY;
		// One leaf in three gets a base alpha of 0.2–1, which getAlpha then scales by its fade.
		if ((random.nextInt(3) % 3) == 0) {
			this.alpha = (0.2F + 0.8F * random.nextFloat());
			return;
		}
		this.alpha = 1.0F;
	}

	private void randomizeOrigin() {
		this.startX = ((2.0F * (random.nextFloat() - 0.5F)) * scale);
		// Leaves begin at an x within ±scale and at the y returned by getBoundY.
		this.startY = getBoundY();
	}

	@Override
	public void applyTransform(jp.co.cyberagent.android.gpuimage.MatrixStack matrix) {
		float time = getMotionTime();
		this.positionX = (time * this.velocityX + this.startX);
		this.positionY = (this.startY + time * this.velocityY);
		// translate, scale, then spin around the z axis
		matrix.translateModel(this.positionX, this.positionY, 0.0F);
		matrix.scaleModel(this.sizeX, this.sizeY, 0.0F);
		// The angle advances once per call, not per elapsed time, and holds while paused; the
		// modulo keeps it within (−360, 360).
		if (true != this.paused) {
			this.angle = ((this.spinSpeed + this.angle) % 360.0F);
		}
		matrix.rotateModel(this.angle, 0.0F, 0.0F, 1.0F);
	}

	@Override
	public float getAlpha() {
		int elapsed = getElapsedTime();
		float result = this.alpha;
		// Fades linearly from the base alpha at fadeStart to 0 at duration. Alpha 0.8, fadeStart
		// 2400, duration 8000 and elapsed 5200 give (1 − 2800/5600) × 0.8 = 0.4.
		if (elapsed > this.fadeStart) {
			result = (1.0F - (1.0F * (elapsed - this.fadeStart)) / (1.0F * (this.duration - this.fadeStart))) * this.alpha;
		}
		return result;
	}

	@Override
	public boolean isOffscreen() {
		// Until applyTransform first runs, the positions are the start values set by initState.
		return (Math.abs(this.positionX) > getBoundX()) || (Math.abs(this.positionY) > getBoundY())
				|| (super.isOffscreen());
	}

	@Override
	public void reset() {
		super.reset();
		initState();
		// The order matters: super.reset and initState run first, then the variant is drawn.
		// Variant 0 has probability 1/2 and variants 1, 2 and 3 have 1/6 each, so one leaf in six
		// takes the small, non-spinning setup.
		if (0 == random.nextInt(2)) {
			this.variant = 0;
		} else {
			this.variant = (1 + random.nextInt(3));
		}
		if (this.variant < 3) {
			initFallingLeaf();
			return;
		}
		initSmallLeaf();
	}
}
