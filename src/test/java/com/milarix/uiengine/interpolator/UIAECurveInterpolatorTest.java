package com.milarix.uiengine.interpolator;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The AE interpolators read their curves from binary files: an int count and two floats per
 * table point for the bezier curve; for the speed curves an int count of units of six floats
 * (left x, y, time, right x, y, time), then the table.
 */
public class UIAECurveInterpolatorTest {

	private static final float EPSILON = 1e-5f;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileHandle curveFile(float[][] units, float[][] points) throws IOException {
		File file = folder.newFile();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		if (units != null) {
			out.writeInt(units.length);
			for (float[] unit : units) {
				for (float value : unit) {
					out.writeFloat(value);
				}
			}
		}
		out.writeInt(points.length);
		for (float[] point : points) {
			out.writeFloat(point[0]);
			out.writeFloat(point[1]);
		}
		out.close();
		return new FileHandle(file);
	}

	@Test
	public void bezierCurveInterpolatesItsTable() throws IOException {
		UIAEBezierInterpolator curve = new UIAEBezierInterpolator(curveFile(null,
				new float[][] {{0, 0}, {0.2f, 0.5f}, {0.4f, 0.7f}, {0.6f, 0.8f}, {0.8f, 0.9f}, {1, 1}}));

		assertEquals(0f, curve.getInterpolation(0f), EPSILON);
		assertEquals(0.25f, curve.getInterpolation(0.1f), EPSILON);
		assertEquals(0.8f, curve.getInterpolation(0.6f), EPSILON);
		assertEquals(0.95f, curve.getInterpolation(0.9f), EPSILON);
		assertEquals(1f, curve.getInterpolation(1f), EPSILON);
	}

	@Test
	public void speedCurvesAddTheDistanceOfFinishedUnits() throws IOException {
		// 100 forward over the first half, then 50 back (right point below left on both axes)
		float[][] units = {{0, 0, 0, 60, 80, 0.5f}, {60, 80, 0.5f, 30, 40, 1}};
		float[][] table = {{0, 0}, {1, 0.8f}};

		UIAESpeedInterpolator speed = new UIAESpeedInterpolator(curveFile(units, table));
		assertEquals(0.2f * 100, speed.getInterpolation(0.25f), 1e-3f);
		assertEquals(100 - 0.6f * 50, speed.getInterpolation(0.75f), 1e-3f);

		UIAESpeedBinaryInterpolator binary = new UIAESpeedBinaryInterpolator(curveFile(units, table));
		assertEquals(0.6f, binary.getInterpolation(0.75f), EPSILON);
	}

	@Test
	public void curvesWithoutDataStayAtZero() throws IOException {
		assertEquals(0f, new UIAEBezierInterpolator(null).getInterpolation(0.5f), 0f);
		assertEquals(0f, new UIAESpeedInterpolator(null).getInterpolation(0.5f), 0f);
		// the table alone does not count when the file holds no units
		FileHandle noUnits = curveFile(new float[0][], new float[][] {{0, 0}, {1, 1}});
		assertEquals(0f, new UIAESpeedBinaryInterpolator(noUnits).getInterpolation(0.5f), 0f);
	}

	@Test(expected = UIRuntimeException.class)
	public void aTruncatedCurveFileFails() throws IOException {
		File file = folder.newFile();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.writeInt(3);
		out.writeFloat(0f);
		out.close();
		new UIAEBezierInterpolator(new FileHandle(file));
	}
}
