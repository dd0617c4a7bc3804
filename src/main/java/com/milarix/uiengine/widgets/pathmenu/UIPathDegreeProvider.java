package com.milarix.uiengine.widgets.pathmenu;

/**
 * Gives the angle of each item of a path menu.
 */
public interface UIPathDegreeProvider {
	/**
	 * @param count number of items
	 * @param totalDegrees the arc the items are spread over
	 * @return one angle in degrees per item
	 */
	float[] getDegrees(int count, float totalDegrees);
}
