package com.milarix.uiengine.interpolator;

/**
 * Exponential in for the first half, exponential out for the second.
 */
public class UIExpoInOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		if (input == 0.0f || input == 1.0f) {
			return input;
		}
		float t = input * 2.0f;
		if (t < 1.0f) {
			return (float) (0.5f * Math.pow(2, 10 * (t - 1.0f)));
		}
		return (float) (0.5f * (2.0f - Math.pow(2, -10 * (t - 1.0f))));
	}
}
