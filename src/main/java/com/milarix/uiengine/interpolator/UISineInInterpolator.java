package com.milarix.uiengine.interpolator;

/**
 * Speeds up along a quarter sine wave: 1 - cos(t pi / 2).
 */
public class UISineInInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return (float) (1.0f - Math.cos(input * Math.PI / 2));
	}
}
