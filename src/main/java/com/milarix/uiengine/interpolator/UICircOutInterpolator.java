package com.milarix.uiengine.interpolator;

/**
 * A quarter circle that ends flat: sqrt(1 - (t - 1) squared).
 */
public class UICircOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0f;
		return (float) Math.sqrt(1.0f - t * t);
	}
}
