package com.milarix.uiengine.interpolator;

/**
 * Slows down to rest: 1 - (1 - t) cubed.
 */
public class UICubicOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0f;
		return t * t * t + 1.0f;
	}
}
