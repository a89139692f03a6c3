/*
 * Defines a spark that drifts from a BaseParticle start position. It fades in from 0.4, holds, and
 * fades out, while its drawn size grows to double and shrinks back. reset derives the peak time
 * and fade length from a random duration, and getAlpha and applyTransform compare them with the
 * elapsed time.
 */
package com.alterel.xcamera.effect.particle;

public class SparkParticle extends BaseParticle {
	private int fadeLength;
	private int peakTime;

	public SparkParticle(int width, int height) {
		super(width, height);
		reset();
	}

	@Override
	public float getAlpha() {
		int elapsed = getElapsedTime();
		// Alpha rises from 0.4 to 1 over the first fadeLength and falls from 1 to 0 over the last.
		// Duration 1800 (fadeLength 600) gives 0.7 at elapsed 300 and 0.5 at elapsed 1500.
		if (elapsed < this.fadeLength) {
			this.alpha = (0.4F + (elapsed * 1.0F * 0.6F) / (1.0F * this.fadeLength));
		} else if (elapsed > this.duration - this.fadeLength) {
			this.alpha = (1.0F - (elapsed - (this.duration - this.fadeLength)) * 1.0F / (1.0F * this.fadeLength));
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
		matrix.translateModel(x, y, 0.0F);
		// grows until the peak time, then shrinks back
		float growth;
		// The scale factor runs from 1 to 2 up to peakTime and from 2 back to 1 by duration. With
		// duration 1800 and peak 1080, elapsed 540 and elapsed 1440 both give 1.5.
		if (elapsed < this.peakTime) {
			growth = 1.0F + elapsed * 1.0F / (1.0F * this.peakTime);
		} else {
			growth = 1.0F + (this.duration - elapsed) * 1.0F / (1.0F * (this.duration - this.peakTime));
		}
		matrix.scaleModel(growth * this.sizeX, growth * this.sizeY, 0.0F);
	}

	@Override
	public void reset() {
		super.reset();
		// Duration spans 1000–2499; integer division sets peakTime to three fifths and fadeLength
		// to one third of it. One spark in five is 8–12 × scale, the rest 6–8, and each velocity
		// component lies within ±0.071 × scale.
		this.duration = (1000 + random.nextInt(1500));
		this.peakTime = (3 * this.duration / 5);
		this.fadeLength = (this.duration / 3);
		initPosition();
		if ((random.nextInt(5) % 5) == 0) {
			this.sizeX = ((8.0F + 4.0F * random.nextFloat()) * scale);
		} else {
			this.sizeX = ((6.0F + 2.0F * random.nextFloat()) * scale);
		}
		this.sizeY = this.sizeX;
		this.velocityX = (0.142F * (random.nextFloat() - 0.5F) * scale);
		this.velocityY = (0.142F * (random.nextFloat() - 0.5F) * scale);
	}
}
