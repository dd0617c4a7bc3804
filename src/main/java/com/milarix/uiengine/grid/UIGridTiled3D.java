package com.milarix.uiengine.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;

/**
 * Each tile owns four separate corner vertices of VERTEX_SIZE floats (x, y, z, u, v), so setTile
 * on one tile never moves its neighbours.
 */
public class UIGridTiled3D extends UIGridBase {
	public static final int VERTEX_SIZE = 5;

	/*
	 * tile index numbers: 1)********2 | * * | * * | * * 3)********4
	 */

	public static final int X1 = 0;
	public static final int X2 = 5;
	public static final int X3 = 10;
	public static final int X4 = 15;

	public static final int Y1 = 1;
	public static final int Y2 = 6;
	public static final int Y3 = 11;
	public static final int Y4 = 16;

	public static final int Z1 = 2;
	public static final int Z2 = 7;
	public static final int Z3 = 12;
	public static final int Z4 = 17;

	public static final int U1 = 3;
	public static final int U2 = 8;
	public static final int U3 = 13;
	public static final int C4 = 18;

	public static final int V1 = 4;
	public static final int V2 = 9;
	public static final int V3 = 14;
	public static final int V4 = 19;

	/** Static combined matrix container. */
	protected final static Matrix4 sCombinedMatrix = new Matrix4();
	/** The mesh object to render. */
	protected Mesh mMesh;
	/** Internal vertices for grid drawing calculation. */
	protected float[] mOriginalVertices;
	/** Internal vertices for grid drawing calculation. */
	protected float[] mTransformedVertices;
	/** Internal indices buffer for filling grid. */
	protected short[] mIndices;

	// constructor of UIGridTiled3D
	public UIGridTiled3D(UINode target, int gridNumX, int gridNumY) {
		this(target, gridNumX, gridNumY, false);
	}

	public UIGridTiled3D(UINode target, int gridNumX, int gridNumY,
			boolean isTextureFlipped) {
		initWithNode(target, gridNumX, gridNumY, isTextureFlipped);
	}

	// calculate Vertex Points
	@Override
	protected void calculateVertexPoints() {
		// This counts tiles, not vertices. Each tile adds 4 vertices and 6 indices.
		int numOfVertices = this.mGridNumX * this.mGridNumY;
		// The previous mesh is released before rebuilding, so a repeated call does not leak its GL
		// resources.
		if (mMesh != null) {
			mMesh.dispose();
		}
		// usage 1 = position, usage 16 = texture coordinates
		mMesh = new Mesh(Mesh.VertexDataType.VertexArray, false, numOfVertices * 4,
				numOfVertices * 6, new VertexAttribute(
						Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.TextureCoordinates, 2,
						"a_texCoord0"));
		mIndices = new short[numOfVertices * 6];
		mOriginalVertices = new float[numOfVertices * 4 * VERTEX_SIZE];
		mTransformedVertices = new float[numOfVertices * 4 * VERTEX_SIZE];

		float texWidthReciprocal = (float) (1.0 / this.mTargetWidth);
		float texHeightReciprocal = (float) (1.0 / this.mTargetHeight);

		int index = 0;
		float[] vertices = mTransformedVertices;
		// Tiles are stored column by column, with x outer and y inner. Tile (x, y) starts at float
		// (mGridNumY * x + y) * 20; with 4 rows, tile (2, 1) starts at 180.
		for (int i = 0; i < this.mGridNumX; ++i) {
			for (int j = 0; j < this.mGridNumY; ++j) {
				float x1 = i * this.mGridStepWidth;
				float y1 = j * this.mGridStepHeight;
				float x2 = x1 + this.mGridStepWidth;
				float y2 = y1 + this.mGridStepHeight;

				float u1 = x1 * texWidthReciprocal;
				float u2 = x2 * texWidthReciprocal;
				float v1, v2;
				// Flipped textures measure v from the top. With a height of 100, y 0 maps to v 1.0
				// and y 25 maps to v 0.75.
				if (!this.mIsTextureFlipped) {
					v1 = y1 * texHeightReciprocal;
					v2 = y2 * texHeightReciprocal;
				} else {
					v1 = (this.mTargetHeight - y1) * texHeightReciprocal;
					v2 = (this.mTargetHeight - y2) * texHeightReciprocal;
				}

				vertices[index++] = x1;
				vertices[index++] = y1;
				vertices[index++] = 0; // z coord
				vertices[index++] = u1;
				vertices[index++] = v1;
				vertices[index++] = x2;
				vertices[index++] = y1;
				vertices[index++] = 0;
				vertices[index++] = u2;
				vertices[index++] = v1;
				vertices[index++] = x1;
				vertices[index++] = y2;
				vertices[index++] = 0;
				vertices[index++] = u1;
				vertices[index++] = v2;
				vertices[index++] = x2;
				vertices[index++] = y2;
				vertices[index++] = 0;
				vertices[index++] = u2;
				vertices[index++] = v2;
			}
		}

		// The originals start equal to the transformed vertices and change only in reuse.
		System.arraycopy(mTransformedVertices, 0, mOriginalVertices, 0,
				numOfVertices * 4 * VERTEX_SIZE);

		short[] indic = mIndices;
		for (int i = 0; i < numOfVertices; i++) {
			int iIndex = i * 6;
			// Indices are shorts, so i * 4 + 3 must stay within 32767. This limits the grid to
			// 8192 tiles.
			short vIndex = (short) (i * 4);

			// Each tile is drawn as two triangles, corners (1,2,3) and (2,4,3), which share the
			// 2-3 diagonal.
			indic[iIndex++] = (short) (vIndex + 0);
			indic[iIndex++] = (short) (vIndex + 1);
			indic[iIndex++] = (short) (vIndex + 2);
			indic[iIndex++] = (short) (vIndex + 1);
			indic[iIndex++] = (short) (vIndex + 3);
			indic[iIndex++] = (short) (vIndex + 2);
		}
		mMesh.setIndices(mIndices);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (mMesh != null) {
			mMesh.dispose();
			mMesh = null;
		}
		// After dispose, calculateVertexPoints must run again before the tile accessors or render
		// are used.
		mIndices = null;
		mOriginalVertices = null;
		mTransformedVertices = null;
	}

	/**
	 * Returns the original tile coordinates.<br>
	 * <br>
	 * The original tile coordinates are the ones that were calculated by the
	 * grid. This method is useful for restoring the tile coordinates because it
	 * won't suffer from floating number precision problems, like the
	 * getTile(int, int).
	 * 
	 * @param x
	 *            The position of x component
	 * @param y
	 *            The position of y component
	 * @param coords
	 *            The receiving of the original tile coordinates.
	 */
	public void getOriginalTile(int x, int y, float[] coords) {
		// coords must hold at least 4 * VERTEX_SIZE floats. x must be below mGridNumX and y below
		// mGridNumY; the same holds for getTile and setTile.
		int sourceIndex = (this.mGridNumY * x + y) * 4 * VERTEX_SIZE;
		System.arraycopy(this.mOriginalVertices, sourceIndex, coords, 0,
				4 * VERTEX_SIZE);
	}

	/**
	 * Returns the tile coordinates.
	 * 
	 * @param x
	 *            The position of x component
	 * @param y
	 *            The position of y component
	 * @param coords
	 *            The receiving of the tile coordinates.
	 */
	public void getTile(int x, int y, float[] coords) {
		int origIndex = (this.mGridNumY * x + y) * 4 * VERTEX_SIZE;
		System.arraycopy(this.mTransformedVertices, origIndex, coords, 0,
				4 * VERTEX_SIZE);
	}

	@Override
	public void render() {
		// sCombinedMatrix is static, so every instance overwrites it on each render.
		Matrix4 projMatrix = UIStage.getInstance().getCamera().combined;
		Matrix4 mvMatrix = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);

		sCombinedMatrix.set(projMatrix);
		sCombinedMatrix.mul(mvMatrix);

		mShaderProgram.begin();
		mShaderProgram.setUniformMatrix("u_projTrans", sCombinedMatrix);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// Vertices are uploaded on every frame, so setTile edits appear at the next render.
		mMesh.setVertices(mTransformedVertices);
		mMesh.render(mShaderProgram, GL20.GL_TRIANGLES);
		Gdx.gl.glDisable(GL20.GL_BLEND);
		mShaderProgram.end();
	}

	@Override
	public void reuse() {
		// While mReuseGrid is positive, each call makes the current transformed tiles the new
		// originals and uses up one count.
		if (this.mReuseGrid > 0) {
			int numOfVertices = this.mGridNumX * this.mGridNumY;
			System.arraycopy(mTransformedVertices, 0, mOriginalVertices, 0,
					numOfVertices * 4 * VERTEX_SIZE);
			--this.mReuseGrid;
		}
	}

	/**
	 * Updates a tile coordinates.
	 * 
	 * @param x
	 *            The position of x component
	 * @param y
	 *            The position of y component
	 * @param coords
	 *            The receiving of a tile coordinates.
	 */
	public void setTile(int x, int y, float[] coords) {
		// coords follows the X1..V4 layout. The change reaches the screen at the next render.
		int index = (this.mGridNumY * x + y) * 4 * VERTEX_SIZE;
		System.arraycopy(coords, 0, mTransformedVertices, index,
				4 * VERTEX_SIZE);
	}
}
