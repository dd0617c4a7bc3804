/*
 * Checks the static OpenGL-style matrix stacks in UIGLMatrix: push and pop, deep nesting, separate
 * stacks for each matrix mode, and refusal of an unknown mode. setUp initializes the static state
 * and tearDown de-initializes it, so each test starts from identity matrices.
 */
package com.milarix.uiengine.math;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.utils.UIRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UIGLMatrixTest {

	private static final float EPSILON = 1e-5f;

	@Before
	public void setUp() {
		UIGLMatrix.initialize();
	}

	@After
	public void tearDown() {
		UIGLMatrix.deInitialize();
	}

	private static Vector3 map(Matrix4 matrix, float x) {
		// Maps the point (x,0,0) through the matrix. The tests read only the resulting x.
		return new Vector3(x, 0, 0).mul(matrix);
	}

	@Test
	public void popRestoresTheMatrixSavedByPush() {
		UIGLMatrix.glTranslate(1, 0, 0);
		UIGLMatrix.glPushMatrix();
		UIGLMatrix.glScale(2, 2, 2);
		// scale, then the translation pushed before it
		assertEquals(3f, map(UIGLMatrix.glGetModelViewMatrix(), 1).x, EPSILON);

		UIGLMatrix.glPopMatrix();
		// After the pop only the translation is left, so 1 maps to 1 + 1 = 2.
		assertEquals(2f, map(UIGLMatrix.glGetModelViewMatrix(), 1).x, EPSILON);
	}

	@Test
	public void stackGrowsPastItsFirstSlots() {
		for (int i = 0; i < 40; i++) {
			UIGLMatrix.glPushMatrix();
			UIGLMatrix.glTranslate(1, 0, 0);
		}
		// Each of the 40 levels adds a translation of 1, so the origin lands at 40. Popping 40
		// times brings it back to 0.
		assertEquals(40f, map(UIGLMatrix.glGetModelViewMatrix(), 0).x, EPSILON);
		for (int i = 0; i < 40; i++) {
			UIGLMatrix.glPopMatrix();
		}
		assertEquals(0f, map(UIGLMatrix.glGetModelViewMatrix(), 0).x, EPSILON);
	}

	@Test
	public void eachModeKeepsItsOwnStack() {
		UIGLMatrix.glMatrixMode(UIGLMatrix.GL_PROJECTION);
		UIGLMatrix.glTranslate(1, 0, 0);
		// the float form multiplies on the right, like glMultMatrix: scale first
		UIGLMatrix.glMultMatrix(new Matrix4().setToScaling(2, 2, 2).val);

		assertEquals(3f, map(UIGLMatrix.glGetMatrix(UIGLMatrix.GL_PROJECTION), 1).x, EPSILON);
		// Work done in projection mode leaves the model-view and texture stacks at identity, so 1
		// still maps to 1.
		assertEquals(1f, map(UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW, new Matrix4()), 1).x, EPSILON);
		assertEquals(1f, map(UIGLMatrix.glGetTextureMatrix(), 1).x, EPSILON);

		// glLoadIdentity acts on the current mode, which is still projection.
		UIGLMatrix.glLoadIdentity();
		assertEquals(1f, map(UIGLMatrix.glGetProjectionMatrix(), 1).x, EPSILON);
	}

	@Test(expected = UIRuntimeException.class)
	public void anUnknownModeIsRefused() {
		// 0 is not one of the mode constants, so the call throws.
		UIGLMatrix.glMatrixMode(0);
	}
}
