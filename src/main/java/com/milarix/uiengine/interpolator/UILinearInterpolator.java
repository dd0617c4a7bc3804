package com.milarix.uiengine.interpolator;

/**
 * Constant rate: the output equals the input.
 */
public class UILinearInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return input;
	}
}
