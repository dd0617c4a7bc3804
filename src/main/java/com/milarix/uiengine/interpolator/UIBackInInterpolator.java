package com.milarix.uiengine.interpolator;

/**
 * Pulls back a little before it starts forward.
 */
public class UIBackInInterpolator implements UIInterpolator {

	/** how far the curve goes past its ends */
	private static final float OVERSHOOT = 1.70158f;

	@Override
	public float getInterpolation(float input) {
		return input * input * ((OVERSHOOT + 1) * input - OVERSHOOT);
	}
}
