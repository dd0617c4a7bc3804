package com.milarix.uiengine.interpolator;

/**
 * Elastic in for the first half, elastic out for the second.
 */
public class UIElasticInOutInterpolator implements UIInterpolator {

	/** the period of the swing */
	private static final float PERIOD = 0.3f;

	@Override
	public float getInterpolation(float input) {
		if (input == 0.0f || input == 1.0f) {
			return input;
		}
		float p = PERIOD * 1.5f;
		float t = input * 2.0f - 1.0f;
		if (t < 0.0f) {
			return (float) (-0.5f * Math.pow(2, 10 * t) * Math.sin((t - p / 4) * (2 * Math.PI) / p));
		}
		return (float) (0.5f * Math.pow(2, -10 * t) * Math.sin((t - p / 4) * (2 * Math.PI) / p) + 1.0f);
	}
}
