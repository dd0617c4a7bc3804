package com.milarix.uiengine.interpolator;

/**
 * Speeds up from rest: t to the fourth.
 */
public class UIQuartInInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return input * input * input * input;
	}
}
