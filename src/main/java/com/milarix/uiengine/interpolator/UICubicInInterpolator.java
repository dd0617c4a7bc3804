package com.milarix.uiengine.interpolator;

/**
 * Speeds up from rest: t cubed.
 */
public class UICubicInInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return input * input * input;
	}
}
