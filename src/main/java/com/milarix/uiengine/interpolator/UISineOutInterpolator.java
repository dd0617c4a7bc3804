package com.milarix.uiengine.interpolator;

/**
 * Slows down along a quarter sine wave: sin(t pi / 2).
 */
public class UISineOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return (float) Math.sin(input * Math.PI / 2);
	}
}
