/*
 * Supplies particle subclasses with a random start position. initPosition draws startX from one of
 * six banded ranges, then picks startY with easedOffset, so the y range depends on how far out
 * startX lies.
 */
package com.alterel.xcamera.effect.particle;

import com.alterel.xcamera.particle.model.Particle;

public abstract class BaseParticle extends Particle {
	public BaseParticle(int width, int height) {
		super(width, height);
	}

	/**
	 * Returns a value in [-1, 1] that stays outside the band ±base, where base follows a quarter
	 * ellipse in |x|. For example, x = 0 gives base 0.75 and a result in [0.75, 1) or [-1, -0.75].
	 * Beyond ±0.75·scale the result is uniform over [-1, 1).
	 */
	private float easedOffset(float x) {
		float limit = 0.75F * scale;
		if (Math.abs(x) > limit) {
			return 2.0F * (random.nextFloat() - 0.5F);
		}
		double base = Math.sqrt(1.0D - ((double) Math.abs(x) / limit)
				* ((double) Math.abs(x) / limit)) * 0.75D;
		float offset = 2.0F * (random.nextFloat() - 0.5F);
		if (offset > 0.0F) {
			return (float) (base + offset * (1.0D - base));
		}
		return (float) (-base + (1.0D - base) * offset);
	}

	/**
	 * Rolls 0..20 into a band: 0 (roll 0), 1 (1–2), 2 (3–5), 3 (6–9), 4 (10–14) or 5 (15–20). It
	 * then returns ±0.167·(band + |offset|)·scale, taking the offset's sign. Roll 12 with offset
	 * 0.5 gives 0.167·4.5·scale ≈ 0.75·scale.
	 */
	private float randomSpeed() {
		int band = 1;
		int roll = random.nextInt(21);
		if (roll < band)
			band = 0;
		else if ((roll < band) || (roll >= 3)) {
			if ((roll < 3) || (roll >= 6)) {
				if ((roll < 6) || (roll >= 10)) {
					if ((roll < 10) || (roll >= 15)) {
						band = 5;
					} else {
						band = 4;
					}
				} else {
					band = 3;
				}
			} else {
				band = 2;
			}
		}
		float offset = 2.0F * (random.nextFloat() - 0.5F);
		if (offset > 0.0F) {
			return 0.167F * (offset + band) * scale;
		}
		return 0.167F * (-band + offset) * scale;
	}

	protected void initPosition() {
		this.startX = randomSpeed();
		this.startY = easedOffset(this.startX);
	}
}
