package com.milarix.uiengine.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.EngineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIGeometryUtilsTest {

	@Test
	public void bezierAndCardinalSplinePassThroughTheirEndsAndBend() {
		assertEquals(0f, UIGeometryUtils.bezierAt(0, 10, 20, 40, 0), 1e-5f);
		assertEquals(40f, UIGeometryUtils.bezierAt(0, 10, 20, 40, 1), 1e-5f);
		assertEquals((0 + 30 + 60 + 40) / 8f, UIGeometryUtils.bezierAt(0, 10, 20, 40, 0.5f), 1e-5f);

		Vector2 p0 = new Vector2(0, 0), p1 = new Vector2(10, 0), p2 = new Vector2(20, 10), p3 = new Vector2(30, 10);
		Vector2 out = new Vector2();
		UIGeometryUtils.cardinalSplineAt(p0, p1, p2, p3, 0, 0, out);
		assertEquals(p1, out);
		UIGeometryUtils.cardinalSplineAt(p0, p1, p2, p3, 0, 1, out);
		assertEquals(p2, out);
		// Catmull-Rom (tension 0) midpoint: (-p0 + 9 p1 + 9 p2 - p3) / 16
		UIGeometryUtils.cardinalSplineAt(p0, p1, p2, p3, 0, 0.5f, out);
		assertEquals(15f, out.x, 1e-4f);
		assertEquals(5f, out.y, 1e-4f);
		// tension 1 keeps the point on the straight segment p1-p2
		UIGeometryUtils.cardinalSplineAt(p0, p1, p2, p3, 1, 0.25f, out);
		assertEquals(out.x - 10, out.y, 1e-4f);
	}

	@Test
	public void aTriangleFacingAwayFromTheStageCameraIsABackface() {
		EngineHost host = new EngineHost().start();
		try {
			// vertices 6 floats apart, counter-clockwise seen from the camera in front of the stage
			float[] front = {0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 100, 0};
			float[] back = {0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, 0};
			Matrix4 identity = new Matrix4();
			assertFalse(UIGeometryUtils.removeBackfaces(front, identity));
			assertTrue(UIGeometryUtils.removeBackfaces(back, identity));
			// turned half round about the y axis, the front face shows its back
			assertTrue(UIGeometryUtils.removeBackfaces(front, new Matrix4().setToRotation(0, 1, 0, 180)));
		} finally {
			host.dispose();
		}
	}
}
