package com.milarix.uiengine.interpolator;

/**
 * A quarter circle that starts flat: 1 - sqrt(1 - t squared).
 */
public class UICircInInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return (float) -(Math.sqrt(1.0f - input * input) - 1.0f);
	}
}
