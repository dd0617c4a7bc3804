package com.milarix.uiengine.interpolator;

/**
 * Speeds up, then slows down along half a sine wave.
 */
public class UISineInOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return (float) (-0.5f * (Math.cos(Math.PI * input) - 1.0f));
	}
}
