package com.milarix.uiengine.interpolator;

/**
 * Exponential start: 2 to the power 10 (t - 1).
 */
public class UIExpoInInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return input == 0.0f ? 0.0f : (float) Math.pow(2, 10 * (input - 1.0f));
	}
}
