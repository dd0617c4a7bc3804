package com.milarix.uiengine.interpolator;

/**
 * Speeds up, then slows down: half a cosine wave.
 */
public class UIAccelerateDecelerateInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
	}
}
