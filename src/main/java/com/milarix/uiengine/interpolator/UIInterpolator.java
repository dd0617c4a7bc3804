package com.milarix.uiengine.interpolator;

/**
 * Maps the elapsed fraction of an animation (0 to 1) to the fraction of its change.
 */
public interface UIInterpolator {

	public float getInterpolation(float input);
}
