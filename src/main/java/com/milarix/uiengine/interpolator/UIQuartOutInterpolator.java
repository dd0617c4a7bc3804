package com.milarix.uiengine.interpolator;

/**
 * Slows down to rest: 1 - (1 - t) to the fourth.
 */
public class UIQuartOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0f;
		return 1.0f - t * t * t * t;
	}
}
