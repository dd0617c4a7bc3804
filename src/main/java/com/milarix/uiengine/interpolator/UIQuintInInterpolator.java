package com.milarix.uiengine.interpolator;

/**
 * Speeds up from rest: t to the fifth.
 */
public class UIQuintInInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return input * input * input * input * input;
	}
}
