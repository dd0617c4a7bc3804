package com.milarix.uiengine.interpolator;

/**
 * Bounces on the start, each bounce higher, before it leaves: the mirror of bounce out.
 */
public class UIBounceInInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return 1.0f - UIBounceOutInterpolator.bounceOut(1.0f - input);
	}
}
