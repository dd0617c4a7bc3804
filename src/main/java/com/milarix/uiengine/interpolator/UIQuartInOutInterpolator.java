package com.milarix.uiengine.interpolator;

/**
 * Quartic in for the first half, quartic out for the second.
 */
public class UIQuartInOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		if (input < 0.5f) {
			return 8.0f * input * input * input * input;
		}
		float t = input - 1.0f;
		return 1.0f - 8.0f * t * t * t * t;
	}
}
