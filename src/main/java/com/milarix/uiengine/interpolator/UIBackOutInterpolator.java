package com.milarix.uiengine.interpolator;

/**
 * Overshoots the end by an amount the tension sets, then comes back.
 */
public class UIBackOutInterpolator implements UIInterpolator {

	private float mTension = 1.70158f;

	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0f;
		return t * t * ((mTension + 1) * t + mTension) + 1.0f;
	}

	/**
	 * Sets the overshoot; the larger it is, the further the curve goes past the end.
	 */
	public void setTension(float tension) {
		mTension = tension;
	}
}
