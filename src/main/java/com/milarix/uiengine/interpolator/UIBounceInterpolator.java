package com.milarix.uiengine.interpolator;

/**
 * Falls to the end and bounces three times, each bounce lower.
 */
public class UIBounceInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		float t = input * 1.1226f;
		if (t < 0.3535f) {
			return bounce(t);
		} else if (t < 0.7408f) {
			return bounce(t - 0.54719f) + 0.7f;
		} else if (t < 0.9644f) {
			return bounce(t - 0.8526f) + 0.9f;
		}
		return bounce(t - 1.0435f) + 0.95f;
	}

	private static float bounce(float t) {
		return t * t * 8.0f;
	}
}
