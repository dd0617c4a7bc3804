package com.milarix.uiengine.interpolator;

/**
 * Starts quickly and slows down: 1 - (1 - t) squared.
 */
public class UIDecelerateInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return 1.0f - (1.0f - input) * (1.0f - input);
	}
}
