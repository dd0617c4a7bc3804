package com.milarix.uiengine.interpolator;

/**
 * Bounce in for the first half, bounce out for the second.
 */
public class UIBounceInOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		if (input < 0.5f) {
			return (1.0f - UIBounceOutInterpolator.bounceOut(1.0f - input * 2.0f)) * 0.5f;
		}
		return UIBounceOutInterpolator.bounceOut(input * 2.0f - 1.0f) * 0.5f + 0.5f;
	}
}
