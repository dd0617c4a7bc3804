package com.milarix.uiengine.interpolator;

/**
 * Speeds up from rest: t squared.
 */
public class UIQuadInInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return input * input;
	}
}
