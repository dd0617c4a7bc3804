package com.milarix.uiengine.interpolator;

/**
 * Slows down to rest: 1 - (1 - t) squared.
 */
public class UIQuadOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return -input * (input - 2.0f);
	}
}
