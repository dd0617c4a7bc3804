package com.milarix.uiengine.interpolator;

/**
 * Quintic in for the first half, quintic out for the second.
 */
public class UIQuintInOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		if (input < 0.5f) {
			return 16.0f * input * input * input * input * input;
		}
		float t = input - 1.0f;
		return 16.0f * t * t * t * t * t + 1.0f;
	}
}
