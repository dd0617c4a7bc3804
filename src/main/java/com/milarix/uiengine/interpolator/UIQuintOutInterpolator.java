package com.milarix.uiengine.interpolator;

/**
 * Slows down to rest: 1 + (t - 1) to the fifth.
 */
public class UIQuintOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0f;
		return t * t * t * t * t + 1.0f;
	}
}
