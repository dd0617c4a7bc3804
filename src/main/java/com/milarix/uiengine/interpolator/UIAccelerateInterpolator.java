package com.milarix.uiengine.interpolator;

/**
 * Starts slowly and speeds up: t squared.
 */
public class UIAccelerateInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return input * input;
	}
}
