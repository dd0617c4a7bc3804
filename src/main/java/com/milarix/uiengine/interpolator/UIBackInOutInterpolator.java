package com.milarix.uiengine.interpolator;

/**
 * Pulls back at the start and overshoots at the end.
 */
public class UIBackInOutInterpolator implements UIInterpolator {

	/** how far the curve goes past its ends */
	private static final float OVERSHOOT = 1.70158f;

	@Override
	public float getInterpolation(float input) {
		float s = OVERSHOOT * 1.525f;
		float t = input * 2.0f;
		if (t < 1.0f) {
			return 0.5f * (t * t * ((s + 1) * t - s));
		}
		t -= 2.0f;
		return 0.5f * (t * t * ((s + 1) * t + s) + 2.0f);
	}
}
