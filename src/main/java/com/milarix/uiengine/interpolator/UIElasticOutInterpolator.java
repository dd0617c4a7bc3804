package com.milarix.uiengine.interpolator;

/**
 * Shoots past the end and swings about it with shrinking amplitude.
 */
public class UIElasticOutInterpolator implements UIInterpolator {

	/** the period of the swing */
	private static final float PERIOD = 0.3f;

	@Override
	public float getInterpolation(float input) {
		if (input == 0.0f || input == 1.0f) {
			return input;
		}
		return (float) (Math.pow(2, -10 * input) * Math.sin((input - PERIOD / 4) * (2 * Math.PI) / PERIOD) + 1.0f);
	}
}
