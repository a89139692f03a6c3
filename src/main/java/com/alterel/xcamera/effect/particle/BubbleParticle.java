/*
 * Defines a bubble that drifts in a straight line from a BaseParticle start position. It stays
 * fully opaque for the first half of its life, then fades, and it draws at 1.5 times its size once
 * per randomly chosen interval. reset draws all per-life values; applyTransform both computes the
 * frame transform and advances the pulse timer.
 */
package com.alterel.xcamera.effect.particle;

public class BubbleParticle extends BaseParticle {
	private int halfLife;
	private int lastSwitch = 0;
	private int switchInterval = 0;

	public BubbleParticle(int width, int height) {
		super(width, height);
		reset();
	}

	@Override
	public float getAlpha() {
		int elapsed = getElapsedTime();
		// Fades linearly from 1 at halfLife to 0 at duration: duration 6000 and elapsed 4500 give
		// 1 − 1500/3000 = 0.5.
		if (elapsed > this.halfLife) {
			this.alpha = (1.0F - (1.0F * (elapsed - this.halfLife)) / (1.0F * (this.duration - this.halfLife)));
		} else {
			this.alpha = 1.0F;
		}
		return this.alpha;
	}

	@Override
	public void applyTransform(jp.co.cyberagent.android.gpuimage.MatrixStack matrix) {
		int elapsed = getElapsedTime();
		float time = getMotionTime();
		float x = this.startX + time * this.velocityX;
		float y = this.startY + time * this.velocityY;
		float pulse = 1.0F;
		matrix.translateModel(x, y, 0.0F);
		// briefly enlarge the bubble once every switch interval
		if (this.switchInterval < elapsed - this.lastSwitch) {
			// Because lastSwitch moves to now, the 1.5 scale lasts only for this call and recurs
			// once switchInterval has passed again. The pulse rate therefore depends on how often
			// applyTransform runs.
			this.lastSwitch = elapsed;
			pulse = 1.5F;
		}
		matrix.scaleModel(pulse * this.sizeX, pulse * this.sizeY, 0.0F);
	}

	@Override
	public void reset() {
		super.reset();
		// Durations span 4000–9999. One bubble in five is large (16–24 × scale, otherwise 6–16),
		// each velocity component lies within ±0.0213 × scale, and the pulse interval spans
		// 800–1599.
		this.duration = (4000 + random.nextInt(6000));
		this.halfLife = (this.duration / 2);
		initPosition();
		if ((random.nextInt(5) % 5) == 0) {
			this.sizeX = ((16.0F + 8.0F * random.nextFloat()) * scale);
		} else {
			this.sizeX = ((6.0F + 10.0F * random.nextFloat()) * scale);
		}
		this.sizeY = this.sizeX;
		this.velocityX = (0.0426F * (random.nextFloat() - 0.5F) * scale);
		this.velocityY = (0.0426F * (random.nextFloat() - 0.5F) * scale);
		this.lastSwitch = 0;
		this.switchInterval = (800 + random.nextInt(800));
	}
}
