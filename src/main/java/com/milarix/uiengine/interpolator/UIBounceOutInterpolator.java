/*
 * Four parabola pieces that meet at 1 make the bounce, each dip shallower than the last; bounce in
 * and bounce in-out reuse bounceOut.
 */
package com.milarix.uiengine.interpolator;

/**
 * Reaches the end and bounces on it, each bounce lower.
 */
public class UIBounceOutInterpolator implements UIInterpolator {

	@Override
	public float getInterpolation(float input) {
		return bounceOut(input);
	}

	static float bounceOut(float t) {
		// 7.5625 is 2.75 squared, so t = 1/2.75 gives exactly 1.
		if (t < 1 / 2.75f) {
			return 7.5625f * t * t;
		} else if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}
}
