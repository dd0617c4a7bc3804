package com.milarix.uiengine.interpolator;

import static org.junit.Assert.assertEquals;

import com.milarix.engine.framework.util.InterpolatorFactory;

import org.junit.Test;

/**
 * Walks every curve code of InterpolatorFactory: each curve starts at 0, ends at 1 and takes its
 * named shape in between.
 */
public class UIInterpolatorCurvesTest {

	private static final float EPSILON = 1e-4f;

	/** code, progress, expected value: a point that tells the curve named by the code apart */
	private static final float[][] CURVES = {
		{0, 0.25f, 0.146447f},   // accelerate-decelerate: half a cosine wave
		{1, 0.5f, 0.25f},        // accelerate: t^2
		{2, 0.5f, 0.75f},        // decelerate: 1-(1-t)^2
		{3, 0.5f, -0.0876975f},  // back in: pulls back below 0
		{4, 0.25f, -0.0996818f}, // back in-out
		{5, 0.5f, 1.125f},       // back out with tension 2: past the end
		{6, 0.5f, 0.234375f},    // bounce in
		{7, 0.25f, 0.1171875f},  // bounce in-out
		{8, 0.5f, 0.7015927f},   // bounce: second bounce
		{9, 0.5f, 0.765625f},    // bounce out
		{10, 0.5f, 0.133975f},   // circ in
		{11, 0.25f, 0.0669873f}, // circ in-out
		{12, 0.5f, 0.866025f},   // circ out
		{13, 0.5f, 0.125f},      // cubic in
		{14, 0.25f, 0.0625f},    // cubic in-out
		{15, 0.5f, 0.875f},      // cubic out
		{16, 0.5f, -0.015625f},  // elastic in: swings below 0
		{17, 0.25f, 0.0119694f}, // elastic in-out
		{18, 0.5f, 1.015625f},   // elastic out: swings past 1
		{19, 0.5f, 0.03125f},    // expo in: 2^(10(t-1))
		{20, 0.25f, 0.015625f},  // expo in-out
		{21, 0.5f, 0.96875f},    // expo out
		{22, 0.3f, 0.3f},        // linear
		{23, 0.5f, 0.25f},       // quad in
		{24, 0.25f, 0.125f},     // quad in-out
		{25, 0.5f, 0.75f},       // quad out
		{26, 0.5f, 0.0625f},     // quart in
		{27, 0.25f, 0.03125f},   // quart in-out
		{28, 0.5f, 0.9375f},     // quart out
		{29, 0.5f, 0.03125f},    // quint in
		{30, 0.25f, 0.015625f},  // quint in-out
		{31, 0.5f, 0.96875f},    // quint out
		{32, 0.5f, 0.292893f},   // sine in
		{33, 0.25f, 0.146447f},  // sine in-out
		{34, 0.5f, 0.707107f},   // sine out
		{-1, 0.5f, 0.96875f},    // unknown codes fall back to quint out
		{99, 0.5f, 0.96875f},
	};

	/** the in-out curves: their second half mirrors the first */
	private static final int[] IN_OUT = {0, 4, 7, 11, 14, 17, 20, 24, 27, 30, 33};

	@Test
	public void eachCurveRunsFromStartToEndThroughItsShape() {
		for (float[] row : CURVES) {
			int code = (int) row[0];
			UIInterpolator curve = InterpolatorFactory.createInterpolator(code);
			assertEquals("start of " + code, 0f, curve.getInterpolation(0f), EPSILON);
			assertEquals("end of " + code, 1f, curve.getInterpolation(1f), EPSILON);
			assertEquals("shape of " + code, row[2], curve.getInterpolation(row[1]), EPSILON);
		}
	}

	@Test
	public void inOutCurvesMirrorTheirFirstHalf() {
		for (int code : IN_OUT) {
			UIInterpolator curve = InterpolatorFactory.createInterpolator(code);
			for (float t = 0.05f; t < 0.5f; t += 0.1f) {
				assertEquals("in-out " + code + " at " + t, 1f - curve.getInterpolation(t),
						curve.getInterpolation(1f - t), EPSILON);
			}
		}
	}
}
