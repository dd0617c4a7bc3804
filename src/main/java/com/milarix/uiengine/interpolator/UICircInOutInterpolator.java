package com.milarix.uiengine.interpolator;

/**
 * Circular in for the first half, circular out for the second.
 */
public class UICircInOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		float t = input * 2.0f;
		if (t < 1.0f) {
			return (float) (-0.5f * (Math.sqrt(1.0f - t * t) - 1.0f));
		}
		t -= 2.0f;
		return (float) (0.5f * (Math.sqrt(1.0f - t * t) + 1.0f));
	}
}
