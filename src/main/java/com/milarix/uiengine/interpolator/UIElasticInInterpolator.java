package com.milarix.uiengine.interpolator;

/**
 * Swings about the start with growing amplitude, then leaves it.
 */
public class UIElasticInInterpolator implements UIInterpolator {

	/** the period of the swing */
	private static final float PERIOD = 0.3f;

	@Override
	public float getInterpolation(float input) {
		if (input == 0.0f || input == 1.0f) {
			return input;
		}
		float t = input - 1.0f;
		return (float) -(Math.pow(2, 10 * t) * Math.sin((t - PERIOD / 4) * (2 * Math.PI) / PERIOD));
	}
}
