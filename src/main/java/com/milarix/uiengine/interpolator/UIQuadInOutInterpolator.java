package com.milarix.uiengine.interpolator;

/**
 * Quadratic in for the first half, quadratic out for the second.
 */
public class UIQuadInOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		float t = input * 2.0f;
		if (t < 1.0f) {
			return 0.5f * t * t;
		}
		t -= 1.0f;
		return -0.5f * (t * (t - 2.0f) - 1.0f);
	}
}
