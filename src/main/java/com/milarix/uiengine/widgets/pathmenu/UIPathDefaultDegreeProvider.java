package com.milarix.uiengine.widgets.pathmenu;

/**
 * Spreads the items evenly over the arc, the first at 0 degrees and the last at the end of the
 * arc. A single item sits in the middle of the arc.
 */
public class UIPathDefaultDegreeProvider implements UIPathDegreeProvider {
	@Override
	public float[] getDegrees(int count, float totalDegrees) {
		if (count < 1) {
			return new float[0];
		}
		float[] result = new float[count];
		if (count == 1) {
			result[0] = totalDegrees / 2;
			return result;
		}
		float delta = totalDegrees / (count - 1);
		for (int i = 0; i < count; i++) {
			result[i] = i * delta;
		}
		return result;
	}
}
