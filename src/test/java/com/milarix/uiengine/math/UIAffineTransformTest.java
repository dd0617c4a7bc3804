/*
 * Checks UIAffineTransform as 2D point mapping. It covers building a transform from translate,
 * rotate and scale, inverting it, composing with concat in both the static and in-place forms,
 * taking the bounding box of a transformed rectangle, and the round trip through a 4 x 4 GL
 * matrix.
 */
package com.milarix.uiengine.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class UIAffineTransformTest {

	private static final float EPSILON = 1e-5f;

	@Test
	public void scaleRotateTranslateMapAPointAndTheInverseMapsItBack() {
		UIAffineTransform t = UIAffineTransform.affineTransformMakeIdentity();
		t = UIAffineTransform.affineTransformTranslate(t, 10, 5);
		t = UIAffineTransform.affineTransformRotate(t, (float) (Math.PI / 2));
		t = UIAffineTransform.affineTransformScale(t, 2, 2);

		// local operations: (1,0) is scaled to (2,0), turned to (0,2), then moved by (10,5)
		Vector2 point = new Vector2(1, 0);
		t.applyAffineTransform(point);
		assertEquals(10f, point.x, EPSILON);
		assertEquals(7f, point.y, EPSILON);

		// The inverse takes (10,7) back to the starting point (1,0).
		UIAffineTransform.affineTransformInvert(t).applyAffineTransform(point);
		assertEquals(1f, point.x, EPSILON);
		assertEquals(0f, point.y, EPSILON);

		// the in-place forms give the same transform
		UIAffineTransform same = new UIAffineTransform();
		same.affineTransformTranslate(10, 5);
		same.affineTransformRotate((float) (Math.PI / 2));
		same.affineTransformScale(2, 2);
		// Inverting the in-place transform lets applying it to the forward result (10,7) return
		// (1,0).
		same.affineTransformInvert();
		float[] back = same.applyAffineTransform(10, 7);
		assertArrayEquals(new float[] {1, 0}, back, EPSILON);
	}

	@Test
	public void concatAppliesTheFirstTransformFirst() {
		UIAffineTransform scale = UIAffineTransform.affineTransformMake(2, 0, 0, 2, 0, 0);
		UIAffineTransform move = UIAffineTransform.affineTransformMake(1, 0, 0, 1, 5, 0);

		float[] point = {1, 0};
		// The scale runs first and the move second: (1,0) becomes (2,0), then (7,0).
		UIAffineTransform.affineTransformConcat(scale, move).applyAffineTransform(point);
		assertArrayEquals(new float[] {7, 0}, point, EPSILON);

		scale.affineTransformConcat(move);
		// The in-place concat gives tx 5, not 10, so the translation was not scaled. The move is
		// applied after the scale.
		assertTrue(scale.affineTransformEqualToTransform(UIAffineTransform.affineTransformMake(2, 0, 0, 2, 5, 0)));
	}

	@Test
	public void aRotatedRectangleGetsTheBoxAroundItsCorners() {
		Rectangle rect = new Rectangle(0, 0, 1, 1);
		// Rotating the unit square by 45° sends its corners to (0,0), (h,h), (-h,h) and (0,2h),
		// where h = √2/2. The bounding box therefore runs from x = -h to h and from y = 0 to 2h.
		UIAffineTransform.affineTransformRotate(UIAffineTransform.sAffineTransformIdentity, (float) (Math.PI / 4))
				.rectApplyAffineTransform(rect);
		float half = (float) (Math.sqrt(2) / 2);
		assertEquals(-half, rect.x, EPSILON);
		assertEquals(0f, rect.y, EPSILON);
		assertEquals(2 * half, rect.width, EPSILON);
		assertEquals(2 * half, rect.height, EPSILON);
	}

	@Test
	public void glMatrixRoundTripKeepsTheTransform() {
		UIAffineTransform t = UIAffineTransform.affineTransformMake(1, 2, 3, 4, 5, 6);
		float[] gl = new float[16];
		t.affineTransformToGL(gl);
		// The matrix is column-major: a,b fill column 0, c,d fill column 1, and tx,ty sit at
		// indices 12 and 13. The z row and column stay as identity.
		assertArrayEquals(new float[] {1, 2, 0, 0, 3, 4, 0, 0, 0, 0, 1, 0, 5, 6, 0, 1}, gl, 0f);

		UIAffineTransform copy = new UIAffineTransform();
		copy.affineTransformFromGL(gl);
		assertTrue(copy.affineTransformEqualToTransform(t));
	}
}
