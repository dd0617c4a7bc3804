package com.milarix.uiengine.interpolator;

/**
 * Exponential end: 1 - 2 to the power -10 t.
 */
public class UIExpoOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return input == 1.0f ? 1.0f : (float) (1.0f - Math.pow(2, -10 * input));
	}
}
