/*
 * Checks the ripple mesh layout for a 120 x 80 view, then feeds ripples at the edges and beyond
 * them and disposes the model twice.
 */
package com.milarix.uiengine.visualfx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ShortBuffer;
import java.util.Arrays;

public class UIRippleModelTest {

	/**
	 * Copies the vertex buffer into an array sized by getVerticesCount, so that count is in
	 * floats, five per corner.
	 */
	private static float[] vertices(UIRippleModel model) {
		float[] vertices = new float[model.getVerticesCount()];
		model.getVerticesBuffer().asFloatBuffer().get(vertices);
		return vertices;
	}

	@Test
	public void meshIsOneStripOverTheCellCornersCoveringTheView() {
		// 120 x 80 pixels in 8 x 5 pixel cells: 15 x 16 cells, 16 x 17 corners
		UIRippleModel model = new UIRippleModel(120, 80, 8, 5);
		assertEquals(16 * 17 * 5, model.getVerticesCount());
		// Sixteen rows of cells, each strip pairing 16 corners with the row above (32 indices)
		// plus 2 more.
		assertEquals(16 * (16 * 2 + 2), model.getIndicesCount());

		float[] v = vertices(model);
		int last = v.length - 5;
		// The last corner lies at the far corner of the view, 120, 80.
		assertArrayEquals(new float[] { 120, 80, 0, 1, 1 }, Arrays.copyOfRange(v, last, last + 5), 0f);

		ShortBuffer indices = model.getIndicesBuffer().asShortBuffer();
		// a strip pairs each corner of a row with the one above it
		assertEquals(0, indices.get(0));
		assertEquals(16, indices.get(1));
		assertEquals(1, indices.get(2));
	}

	@Test
	public void ripplesAtTheBordersStayInsideTheGrid() {
		UIRippleModel model = new UIRippleModel(120, 80, 8, 5);
		model.initiateRippleAtLocation(0, 0);
		model.initiateRippleAtLocation(120, 80);
		// Taps on the grid's corners and far outside it must not break the simulation.
		model.initiateRippleAtLocation(-50, 500);
		assertTrue(model.runSimulation());
		model.dispose();
		// A second dispose must be harmless, and the buffers read null afterwards.
		model.dispose();
		assertNull(model.getVerticesBuffer());
	}
}
