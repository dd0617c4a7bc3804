/*
 * Draws a rectangle in one color as a single indexed mesh of two triangles that spans the view's
 * width and height. The constructor gets the position-color shader, builds a four-vertex mesh with
 * the shared index array, and then applies the color and size. sizeChanged rewrites the vertex
 * positions, and updateColor rewrites the packed color of every vertex. onRender ends the sprite
 * batch, draws the mesh using the camera and modelview matrices combined and the stored blend
 * functions, then begins the batch again.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.shaders.UIShaderCache;

public class UIColorView extends UIView implements UIBlendProtocol
{

	/**
	 * Holds two triangles, 0-1-2 and 2-3-0, covering the quad whose corners updateVertices places
	 * counter-clockwise from the origin.
	 */
	protected static final short[] INDICES;

	// Offsets of each vertex component (x, y, z, packed color) in mVertices
	public static final int X1 = 0;
	public static final int Y1 = 1;
	public static final int Z1 = 2;
	public static final int C1 = 3;
	public static final int X2 = 4;
	public static final int Y2 = 5;
	public static final int Z2 = 6;
	public static final int C2 = 7;
	public static final int X3 = 8;
	public static final int Y3 = 9;
	public static final int Z3 = 10;
	public static final int C3 = 11;
	public static final int X4 = 12;
	public static final int Y4 = 13;
	public static final int Z4 = 14;
	public static final int C4 = 15;

	/**
	 * Each vertex has three position floats plus one packed color float, so four vertices give
	 * VERTICES_SIZE 16.
	 */
	public static final int VERTEX_SIZE = 4;
	public static final int VERTICES_SIZE = 16;
	
	/**
	 * GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colors already multiplied by alpha, which
	 * updateColor produces while mOpacityModifyRGB is true.
	 */
	protected int mBlendSrcFunc = GL20.GL_ONE; // 混合选项.
	protected int mBlendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
	protected boolean mOpacityModifyRGB = true; // 是否需要改变RGB值

	// vertices
	protected final float  mVertices[] = new float[VERTICES_SIZE];

	protected Mesh mMesh;

	/**
	 * Scratch matrix shared by all instances; each onRender call overwrites it before use.
	 */
	protected static final Matrix4 sCombinedMatrix = new Matrix4();

	public UIColorView()
	{
		this(Color.WHITE, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	public UIColorView(Color color)
	{
		this(color, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	public UIColorView(Color color, float width, float height)
	{
		mShaderProgram = UIShaderCache.getInstance().getShaderPorgram("ShaderPositionColor");

		// The mesh holds 4 vertices and 6 indices, and its attribute order must match the x, y, z,
		// color layout of mVertices.
		mMesh = new Mesh(Mesh.VertexDataType.VertexArray, false, 4, 6, 
				new VertexAttribute(Usage.Position, 3, "a_position"), 
				new VertexAttribute(Usage.ColorPacked, 4, "a_color"));

		mMesh.setIndices(INDICES);
		// Rewinds the index buffer so render reads all six indices from the start.
		mMesh.getIndicesBuffer().position(0);
		mMesh.getIndicesBuffer().limit(INDICES.length);

		setColor(color);
		setCascadeColorEnabled(false);
		setSize(width, height);

		updateVertices();
	}

	// mVertices may still be null when the size is set during super construction
	private void updateVertices(){
		if(mVertices == null) return;
		float width = getWidth();
		float height = getHeight();
		mVertices[X1] = 0.0f;
		mVertices[Y1] = 0.0f;
		mVertices[Z1] = mVertexZ;

		mVertices[X2] = width;
		mVertices[Y2] = 0;
		mVertices[Z2] = mVertexZ;

		mVertices[X3] = width;
		mVertices[Y3] = height;
		mVertices[Z3] = mVertexZ;

		mVertices[X4] = 0;
		mVertices[Y4] = height;
		mVertices[Z4] = mVertexZ;
	}

	@Override
	public Object copyWithZone(UIZone zone)
	{
		UIColorView newView = null;
		// mCopyObject is set when a subclass has already created the copy; otherwise a new
		// instance and zone are made, so super.copyWithZone fills the same object.
		if (zone != null && zone.mCopyObject != null)
		{
			// in case of being called at sub class
			newView = (UIColorView) zone.mCopyObject;
		}
		else
		{
			newView = new UIColorView();
			zone = new UIZone(newView);
		}

		super.copyWithZone(zone);

		newView.mBlendSrcFunc = mBlendSrcFunc;
		newView.mBlendDstFunc = mBlendDstFunc;
		newView.mOpacityModifyRGB = mOpacityModifyRGB;

		// Copies positions and packed colors directly, so the copy renders the same without
		// recomputing them.
		System.arraycopy(mVertices, 0, newView.mVertices, 0, VERTICES_SIZE);

		return newView;
	}

	@Override
	public void dispose()
	{
		super.dispose();

		// The null check and reset make a second dispose leave the mesh alone.
		if (mMesh != null)
		{
			mMesh.dispose();
			mMesh = null;
		}
	}

	@Override
	public int getBlendDstFunction()
	{
		return mBlendDstFunc;
	}

	@Override
	public int getBlendSrcFunction()
	{
		return mBlendSrcFunc;
	}

	@Override
	public boolean isOpacityModifyRGB()
	{
		return mOpacityModifyRGB;
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		// The batch is ended so this mesh can use its own shader and blend state, then restarted
		// below so later nodes can draw through it.
		batch.end();

		final Matrix4 proj = UIStage.getInstance().getCamera().combined;
		final Matrix4 modeview = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
		// Projection times modelview: if the modelview translates by (10, 20), vertex (0, 0) is
		// drawn where the camera maps (10, 20).
		sCombinedMatrix.set(proj).mul(modeview);

		mShaderProgram.begin();
		mShaderProgram.setUniformMatrix("u_projTrans", sCombinedMatrix);
		
		GL20 gl = Gdx.gl20;

		gl.glEnable(GL20.GL_BLEND);
		gl.glBlendFunc(mBlendSrcFunc, mBlendDstFunc);

		// Vertices are uploaded every frame, so size or color changes take effect at the next
		// render.
		mMesh.setVertices(mVertices);
		mMesh.render(mShaderProgram, GL20.GL_TRIANGLES, 0, 6);

		gl.glDisable(GL20.GL_BLEND);
		mShaderProgram.end();

		batch.begin();
	}

	@Override
	public void setBlendDstFunction(int dst)
	{
		// The blend setters only store values, and onRender reads them each frame.
		if (dst != mBlendDstFunc)
		{
			mBlendDstFunc = dst;
		}
	}

	@Override
	public void setBlendFunction(int src, int dst)
	{
		if (src != mBlendSrcFunc || dst != mBlendDstFunc)
		{
			mBlendSrcFunc = src;
			mBlendDstFunc = dst;
		}
	}

	@Override
	public void setBlendSrcFunction(int src)
	{
		if (src != mBlendSrcFunc)
		{
			mBlendSrcFunc = src;
		}
	}

	@Override
	public void setOpacityModifyRGB(boolean modify)
	{
		if (mOpacityModifyRGB != modify)
		{
			mOpacityModifyRGB = modify;
			// Colors are recomputed because premultiplication depends on this flag.
			updateColor();
		}
	}

	@Override
	protected void sizeChanged(){
		super.sizeChanged();
		updateVertices();
	}

	@Override
	protected void updateColor()
	{
		float red = mDisplayedColor.r;
		float green = mDisplayedColor.g;
		float blue = mDisplayedColor.b;
		float alpha = mDisplayedColor.a;

		// For example, a displayed color of (1, 0.5, 0, 0.5) with the flag on gives RGB (0.5,
		// 0.25, 0), and alpha stays 0.5.
		final float colorOp = mOpacityModifyRGB ? alpha : 1;
		red *= colorOp;
		green *= colorOp;
		blue *= colorOp;

		// Packs alpha, blue, green and red bytes into one int and reinterprets its bits as a
		// float; a red of 0.5 becomes byte 127.
		final float oColor = NumberUtils.intToFloatColor(
				((int)(255 * alpha) << 24) | 
				((int)(255 * blue) << 16) | 
				((int)(255 * green) << 8) | 
				((int)(255 * red)));

		mVertices[C1] =
		mVertices[C2] = 
		mVertices[C3] = 
		mVertices[C4] = oColor;
	}

	static {
		INDICES = new short[6];
		INDICES[0] = 0;
		INDICES[1] = 1;
		INDICES[2] = 2;
		INDICES[3] = 2;
		INDICES[4] = 3;
		INDICES[5] = 0;
	}

}
