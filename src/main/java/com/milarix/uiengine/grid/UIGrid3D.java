package com.milarix.uiengine.grid;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Mesh.VertexDataType;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;

/**
 * 3D grid defines a quadrilateral, where each vertice has 3 dimensions.
 * <p>
 * This grid is useful when you want to move each vertice to any place in 3D space in order to create nice transitions.
 *
 */
public class UIGrid3D extends UIGridBase {
	
	/**
	 * Floats per vertex: x, y, z position then u, v, in the same order as the two mesh attributes
	 * built in calculateVertexPoints.
	 */
	protected static final int VERTEX_SIZE = 5;
	
	/**
	 * Scratch objects shared by every grid. Their contents only mean something during a single
	 * calculateVertexPoints or render call.
	 */
	protected static final Matrix4 sCombinedMatrix = new Matrix4();
	protected static final int[] sTempPointIdx = new int[4];
	protected static final float[] sTempUV = new float[8];
	protected static final Vector3[] sTempPoints = new Vector3[4];
	
	static {
		for (int i = 0;i < sTempPoints.length; i ++) {
			sTempPoints[i] = new Vector3();
		}
	}
	
	/**
	 * 3D graphics.
	 */
	protected Mesh mMesh;
	
	/**
	 * The array of indices.
	 */
	protected short[] mIndices;
	
	/**
	 * The array of vertex points.
	 * <p>
	 * Each vertex assign 3 dimensions to manipulate vertices in 3D space.<br>
	 * For example, vertices[0], vertices[1], vertices[2] is for vertex 0; while vertices[3], vertices[4] is its uv.
	 */
	protected float[] mTransformedVertices;
	
	/**
	 * The array of vertex points used for storing original points.
	 */
	protected float[] mOriginalVertices;
	
	/**
	 * Constructor.
	 * 
	 * @param node The node.
	 * @param width The width of the grid.
	 * @param height The height of the grid.
	 * @param vertexCountX The division count of x-axis.
	 * @param vertexCountY The division count of y-axis.
	 * @param isTextureFlipped Whether the texture is flipped.
	 */
	public UIGrid3D(UINode node, float width, float height, int vertexCountX, int vertexCountY, boolean isTextureFlipped) {
		initWithNode(node, width, height, vertexCountX, vertexCountY, isTextureFlipped);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param node The node.
	 * @param vertexCountX The division count of x-axis.
	 * @param vertexCountY The division count of y-axis.
	 * @see #UIGrid3D(UINode, int, int, boolean)
	 */
	public UIGrid3D(UINode node, int vertexCountX, int vertexCountY) {
		this(node, vertexCountX, vertexCountY, false);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param node The node.
	 * @param vertexCountX The division count of x-axis.
	 * @param vertexCountY The division count of y-axis.
	 * @param isTextureFlipped `true` if texture is flipped; otherwise, `false`.
	 */
	public UIGrid3D(UINode node, int vertexCountX, int vertexCountY, boolean isTextureFlipped) {
		initWithNode(node, vertexCountX, vertexCountY, isTextureFlipped);
	}
	
	@Override
	protected void calculateVertexPoints() {
		int quadCount = mGridNumX * mGridNumY;
		// Example: a 4 x 3 grid has 12 quads, 20 vertices and 72 indices.
		int vertexCount = (mGridNumX + 1) * (mGridNumY + 1);
		
		// This method runs again whenever the flip flag changes, so the previous mesh is released
		// before it is replaced.
		if (mMesh != null) {
			mMesh.dispose();
		}
		
		mMesh = new Mesh(VertexDataType.VertexArray, false, vertexCount, quadCount * 6,
				new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
		
		mIndices = new short[quadCount * 6];
		mOriginalVertices = new float[vertexCount * VERTEX_SIZE];
		mTransformedVertices = new float[vertexCount * VERTEX_SIZE];
		
		final int[] inds = sTempPointIdx;
		final float[] uvs = sTempUV;
		final Vector3[] points = sTempPoints;
		
		// A target with zero width or height makes these infinite, and every uv becomes
		// non-finite.
		float invTargetWidth = 1.0f / mTargetWidth;
		float invTargetHeight = 1.0f / mTargetHeight;

		float l;
		float r;
		float b;
		float t;
		
		// four points of a quadrilateral.
		short dl, dr, tl, tr;
		
		// index into mIndices for the current quad.
		int indicesIndex;
		
		for (int i = 0; i < mGridNumX; i++) {
			for (int j = 0; j < mGridNumY; j++) {
				// coordinates
				l = i * mGridStepWidth;
				r = l + mGridStepWidth;
				b = j * mGridStepHeight;
				t = b + mGridStepHeight;

				// Vertices are column-major: vertex (i, j) sits at i * (mGridNumY + 1) + j. For
				// mGridNumY = 3, vertex (1, 2) is number 6. The short cast wraps once a vertex
				// number passes 32767.
				dl = (short) ((i * (mGridNumY + 1) + j));
				dr = (short) (((i + 1) * (mGridNumY + 1) + j));
				tr = (short) (((i + 1) * (mGridNumY + 1) + (j + 1)));
				tl = (short) ((i * (mGridNumY + 1) + (j + 1)));

				// Quads are row-major with x varying fastest, unlike the vertices. Each quad owns
				// six slots. For mGridNumX = 4, quad (1, 2) starts at (4 * 2 + 1) * 6 = 54.
				indicesIndex = (mGridNumX * j + i) * 6;

				// Two triangles, dl-dr-tl and dr-tr-tl, both counter-clockwise in the grid's y-up
				// space.
				mIndices[indicesIndex++] = dl;
				mIndices[indicesIndex++] = dr;
				mIndices[indicesIndex++] = tl;

				mIndices[indicesIndex++] = dr;
				mIndices[indicesIndex++] = tr;
				mIndices[indicesIndex++] = tl;
				
				// left-bottom, right-bottom, right-top, left-top
				inds[0] = dl * VERTEX_SIZE;
				inds[1] = dr * VERTEX_SIZE;
				inds[2] = tr * VERTEX_SIZE;
				inds[3] = tl * VERTEX_SIZE;

				points[0].set(l, b, 0);
				points[1].set(r, b, 0);
				points[2].set(r, t, 0);
				points[3].set(l, t, 0);

				float uvLeft = l * invTargetWidth;
				float uvRight = r * invTargetWidth;
				float uvBottom;
				float uvTop;
				// When flipped, v is mirrored. For a height of 100, the row at b = 0 samples v = 1
				// and the row at b = 100 samples v = 0.
				if (!mIsTextureFlipped) {
					uvBottom = b * invTargetHeight;
					uvTop = t * invTargetHeight;
				} else {
					uvBottom = (mTargetHeight - b) * invTargetHeight;
					uvTop = (mTargetHeight - t) * invTargetHeight;
				}

				uvs[0] = uvLeft;
				uvs[1] = uvBottom;
				uvs[2] = uvRight;
				uvs[3] = uvBottom;
				uvs[4] = uvRight;
				uvs[5] = uvTop;
				uvs[6] = uvLeft;
				uvs[7] = uvTop;

				// Neighbouring quads write identical values into the vertices they share, so the
				// visiting order does not matter.
				for (int k = 0; k < 4; k++) {
					final int index = k * 2;
					final Vector3 point = points[k];

					int idx = inds[k];
					mTransformedVertices[idx++] = point.x;
					mTransformedVertices[idx++] = point.y;
					mTransformedVertices[idx++] = point.z;
					mTransformedVertices[idx++] = uvs[index + 0];
					mTransformedVertices[idx++] = uvs[index + 1];
				}
			}
		}

		// The untouched layout is kept in mOriginalVertices so effects can measure offsets from
		// it.
		System.arraycopy(mTransformedVertices, 0, mOriginalVertices, 0, vertexCount * VERTEX_SIZE);
		
		// Indices are uploaded once here. Vertices are uploaded on every render because they
		// change.
		mMesh.setIndices(mIndices);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (mMesh != null) {
			mMesh.dispose();
			mMesh = null;
		}
		mIndices = null;
		mOriginalVertices = null;
		mTransformedVertices = null;
	}
	
	/**
	 * Return the original uv of (x, y) vertex.
	 * 
	 * @param i X of vertex.
	 * @param j Y of vertex.
	 * @param uv Where to save the return value.
	 */
	public void getOriginalUV(int i, int j, Vector2 uv) {
		
		// The uv starts at offset 3 of the vertex's five floats.
		int idx = (j + (mGridNumY + 1) * i) * VERTEX_SIZE + 3;
		
		uv.set(mOriginalVertices[idx], mOriginalVertices[idx + 1]);
	}
	
	/**
	 * Return the original vertex of (x, y) vertex.
	 * 
	 * @param i X of vertex.
	 * @param j Y of vertex.
	 * @param vertex Where to save the return value.
	 */
	public void getOriginalVertex(int i, int j, Vector3 vertex) {
		int idx = (j + (mGridNumY + 1) * i) * VERTEX_SIZE;
		
		vertex.x = mOriginalVertices[idx ++];
		vertex.y = mOriginalVertices[idx ++];
		vertex.z = mOriginalVertices[idx];
	}
	
	/**
	 * Return the vertex at the position (x, y).
	 * 
	 * @param i X of vertex.
	 * @param j Y of vertex.
	 * @param vertex Where to save the return value.
	 */
	public void getVertex(int i, int j, Vector3 vertex) {
		int idx = (j + (mGridNumY + 1) * i) * VERTEX_SIZE;
		
		vertex.x = mTransformedVertices[idx ++];
		vertex.y = mTransformedVertices[idx ++];
		vertex.z = mTransformedVertices[idx];
	}
	
	@Override
	public void render() {
		final Matrix4 projection = UIStage.getInstance().getCamera().projection;
		final Matrix4 modelView = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
		
        // Combined matrix = projection * model-view, sent to the shader as u_projTrans.
        sCombinedMatrix.set(projection).mul(modelView);

		mShaderProgram.begin();
		mShaderProgram.setUniformMatrix("u_projTrans", sCombinedMatrix);
		
		// Premultiplied-alpha blending. Blending is always disabled afterwards, whatever its
		// earlier state was.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		mMesh.setVertices(mTransformedVertices);
		mMesh.render(mShaderProgram, GL20.GL_TRIANGLES);
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
		mShaderProgram.end();
	}
	
	@Override
	public void reuse() {
		if (mReuseGrid > 0) {
			int vertexCount = (mGridNumX + 1) * (mGridNumY + 1);
			// The current deformation becomes the new original, so the next effect starts from it.
			// Each call uses up one reuse count, and nothing is copied once the count reaches 0.
			System.arraycopy(mTransformedVertices, 0, mOriginalVertices, 0, VERTEX_SIZE * vertexCount);
			mReuseGrid --;
		}
	}
	
	/**
	 * Set the original uv of (x, y) vertex.
	 * 
	 * @param i X of vertex.
	 * @param j Y of vertex.
	 * @param uv UV to set.
	 */
	public void setOriginalUV(int i, int j, Vector2 uv) {
		// This writes into mTransformedVertices. mOriginalVertices only receives the value through
		// reuse().
		int idx = (j + (mGridNumY + 1) * i) * VERTEX_SIZE + 3;
		
		mTransformedVertices[idx ++] = uv.x;
		mTransformedVertices[idx] = uv.y;
	}
	
	/**
	 * Set the vertex at the position (x, y).
	 */
	public void setVertex(int i, int j, float x, float y, float z) {
		int idx = (j + (mGridNumY + 1) * i) * VERTEX_SIZE;
		
		mTransformedVertices[idx ++] = x;
		mTransformedVertices[idx ++] = y;
		mTransformedVertices[idx] = z;
	}
	
	/**
	 * Set the vertex at the position (x, y).
	 */
	public void setVertex(int i, int j, Vector3 vertex) {
		int idx = (j + (mGridNumY + 1) * i) * VERTEX_SIZE;
		
		mTransformedVertices[idx ++] = vertex.x;
		mTransformedVertices[idx ++] = vertex.y;
		mTransformedVertices[idx] = vertex.z;
	}
}
