package com.milarix.uiengine.interpolator;

/**
 * Cubic in for the first half, cubic out for the second.
 */
public class UICubicInOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		if (input < 0.5f) {
			return 4.0f * input * input * input;
		}
		float t = input - 1.0f;
		return 4.0f * t * t * t + 1.0f;
	}
}
