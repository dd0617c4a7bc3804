/*
 * Draws a texture region as a nine-patch: the region is split by left, right, top and bottom
 * insets into up to nine cells, corners keep their pixel size, and edges and center stretch to
 * fill the node's size. Every constructor ends in initialize, which cuts the cells and passes them
 * to assignRegions. assignRegions uses addRegionVertices to reserve one 24-float quad per present
 * cell, write its texture coordinates, and record where the quad starts. onRender uses writeQuad
 * to rewrite positions and colors only after size, color or opacity-mode changes set mBlockDirty.
 * It then transforms a copy by the current modelview matrix and submits it with the node's blend
 * and shader. A UITexture is retained on construction and copy and released in dispose.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.graphics.UITextureCache;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.utils.UIRuntimeException;

public class UINineSprite extends UINode implements UIBlendProtocol {
	public static final int TOP_LEFT = 0;
	public static final int TOP_CENTER = 1;
	public static final int TOP_RIGHT = 2;
	public static final int MIDDLE_LEFT = 3;
	public static final int MIDDLE_CENTER = 4;
	public static final int MIDDLE_RIGHT = 5;
	public static final int BOTTOM_LEFT = 6;
	public static final int BOTTOM_CENTER = 7;
	public static final int BOTTOM_RIGHT = 8;

	// x,y,z,color,u,v,单位元组合
	protected static final int NINE_SPRITE_SIZE = (3 + 1 + 2) * 4 * 9;

	/**
	 * Scratch buffer shared by all instances and sized for nine cells; onRender fills it with
	 * world-space vertices just before each draw, so its contents only matter until that draw.
	 */
	protected static final float[] sVerticesTrans = new float[NINE_SPRITE_SIZE];

	protected Texture mTexture;
	protected int mBlendSrcFunc = GL20.GL_ONE;
	/**
	 * Each cell field holds the start offset of that cell's 24-float quad in mVertices, or -1 when
	 * the cell is absent; mVerticeIndex is the write cursor during construction and afterwards the
	 * number of floats in use.
	 */
	protected int mBlendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA,
			mBottomLeft = -1, mBottomCenter = -1, mBottomRight = -1,
			mMiddleLeft = -1, mMiddleCenter = -1, mMiddleRight = -1,
			mTopLeft = -1, mTopCenter = -1, mTopRight = -1, mVerticeIndex;
	/**
	 * Natural pixel size of each column and row, taken from the cell regions; rendering keeps the
	 * border sizes and gives the middle whatever the node's size leaves.
	 */
	protected float mLeftWidth, mRightWidth, mMiddleWidth, mMiddleHeight,
			mTopHeight, mBottomHeight;
	protected float[] mVertices = new float[NINE_SPRITE_SIZE];
	/**
	 * mBlockDirty starts true so the first onRender writes positions and colors.
	 */
	protected boolean mOpacityModifyRGB = true, mBlockDirty = true;

	/**
	 * Empty instance used by copyWithZone, whose fields are then filled from the source.
	 */
	protected UINineSprite() {
	}

	/**
	 * For atlas regions, the "split" value, when present, supplies the insets in left, right, top,
	 * bottom order; otherwise all insets are 0 and the whole region becomes a single stretched
	 * center cell.
	 */
	public UINineSprite(TextureRegion region) {
		int left = 0, top = 0, right = 0, bottom = 0;
		if (region instanceof TextureAtlas.AtlasRegion) {
			TextureAtlas.AtlasRegion textureAtlas = (TextureAtlas.AtlasRegion) region;
			int[] padding = textureAtlas.findValue("split");
			if (padding != null) {
				left = padding[0];
				right = padding[1];
				top = padding[2];
				bottom = padding[3];
			}
		}

		this.initialize(region, 0, 0, left, right, top, bottom);
	}

	// REFINE:不能利用TextureRegion本身padding值
	public UINineSprite(TextureRegion region, int left, int right, int top, int bottom) {
		this(region, 0, 0, left, right, top, bottom);
	}

	public UINineSprite(TextureRegion region, int width, int height, int left,
			int right, int top, int bottom) {
		this.initialize(region, width, height, left, right, top, bottom);
	}

	public UINineSprite(Texture texture, int left, int right, int top, int bottom) {
		this(new TextureRegion(texture), 0, 0, left, right, top, bottom);
	}

	public UINineSprite(Texture texture, int width, int height, int left,
			int right, int top, int bottom) {
		this(new TextureRegion(texture), width, height, left, right, top, bottom);
	}

	public UINineSprite(String textureFilePath, int left, int right, int top,
			int bottom) {
		this(UITextureCache.getInstance().textureForKey(textureFilePath), left,
				right, top, bottom);
	}

	private int addRegionVertices(TextureRegion region, float color) {
		if (this.mTexture == null) {
			this.mTexture = region.getTexture();
		} else if (this.mTexture != region.getTexture()) {
			// All cells must share one texture because they are submitted in a single draw call.
			throw new UIRuntimeException(
					"All regions must be from the same texture.");
		}

		// getU/getV is the region's top-left texture corner and getU2/getV2 its bottom-right, so
		// the vertices get (U,V2), (U2,V2), (U2,V), (U,V): bottom-left, bottom-right, top-right,
		// top-left, the same order writeQuad uses for positions.
		final float x = region.getU(), y = region.getV(), u = region.getU2(), v = region
				.getV2();
		final float[] vertices = this.mVertices;
		// Each vertex is six floats x,y,z,color,u,v; the cursor skips the three position slots,
		// which writeQuad fills later, and each += 4 below moves from a v slot to the next
		// vertex's color slot.
		this.mVerticeIndex += 3;
		vertices[this.mVerticeIndex++] = color;
		vertices[this.mVerticeIndex++] = x;
		vertices[this.mVerticeIndex] = v;
		this.mVerticeIndex += 4;
		vertices[this.mVerticeIndex++] = color;
		vertices[this.mVerticeIndex++] = u;
		vertices[this.mVerticeIndex] = v;
		this.mVerticeIndex += 4;
		vertices[this.mVerticeIndex++] = color;
		vertices[this.mVerticeIndex++] = u;
		vertices[this.mVerticeIndex] = y;
		this.mVerticeIndex += 4;
		vertices[this.mVerticeIndex++] = color;
		vertices[this.mVerticeIndex++] = x;
		vertices[this.mVerticeIndex++] = y;
		// The cursor now sits just past the 24 floats written (4 vertices of 6), so subtracting 24
		// gives this quad's start, e.g. 0 for the first cell and 24 for the second.
		return this.mVerticeIndex - 24;
	}

	/**
	 * Fills position, z and color for the four vertices starting at quadIndex, going
	 * counter-clockwise from (x,y) to (x+w,y+h).
	 */
	private void writeQuad(int quadIndex, float x, float y, float w, float h,
			float color) {
		float x2 = x + w, y2 = y + h;
		float[] vertices = this.mVertices;
		vertices[quadIndex++] = x;
		vertices[quadIndex++] = y;
		vertices[quadIndex++] = this.mVertexZ;
		vertices[quadIndex++] = color;
		// Skipping u,v keeps the texture coordinates that addRegionVertices wrote.
		quadIndex += 2;
		vertices[quadIndex++] = x2;
		vertices[quadIndex++] = y;
		vertices[quadIndex++] = this.mVertexZ;
		vertices[quadIndex++] = color;
		quadIndex += 2;
		vertices[quadIndex++] = x2;
		vertices[quadIndex++] = y2;
		vertices[quadIndex++] = this.mVertexZ;
		vertices[quadIndex++] = color;
		quadIndex += 2;
		vertices[quadIndex++] = x;
		vertices[quadIndex++] = y2;
		vertices[quadIndex++] = this.mVertexZ;
		vertices[quadIndex++] = color;
	}

	/**
	 * Cells are packed in a fixed order: bottom row, then middle row, then top row, each left to
	 * right, and each present cell takes the next 24 floats. Each column width and row height is
	 * the largest pixel size among that column's or row's cells.
	 */
	private void assignRegions(TextureRegion[] regions) {
		float initialColor = Color.WHITE.toFloatBits();

		if (regions[UINineSprite.BOTTOM_LEFT] != null) {
			this.mBottomLeft = this.addRegionVertices(
					regions[UINineSprite.BOTTOM_LEFT], initialColor);
			// Plain assignment is enough because this is the first cell processed and the width
			// still starts at 0.
			this.mLeftWidth = regions[UINineSprite.BOTTOM_LEFT]
					.getRegionWidth();
			this.mBottomHeight = regions[UINineSprite.BOTTOM_LEFT]
					.getRegionHeight();
		}

		if (regions[UINineSprite.BOTTOM_CENTER] != null) {
			this.mBottomCenter = this.addRegionVertices(
					regions[UINineSprite.BOTTOM_CENTER], initialColor);
			this.mMiddleWidth = Math.max(this.mMiddleWidth,
					regions[UINineSprite.BOTTOM_CENTER].getRegionWidth());
			this.mBottomHeight = Math.max(this.mBottomHeight,
					regions[UINineSprite.BOTTOM_CENTER].getRegionHeight());
		}

		if (regions[UINineSprite.BOTTOM_RIGHT] != null) {
			this.mBottomRight = this.addRegionVertices(
					regions[UINineSprite.BOTTOM_RIGHT], initialColor);
			this.mRightWidth = Math.max(this.mRightWidth,
					regions[UINineSprite.BOTTOM_RIGHT].getRegionWidth());
			this.mBottomHeight = Math.max(this.mBottomHeight,
					regions[UINineSprite.BOTTOM_RIGHT].getRegionHeight());
		}

		if (regions[UINineSprite.MIDDLE_LEFT] != null) {
			this.mMiddleLeft = this.addRegionVertices(
					regions[UINineSprite.MIDDLE_LEFT], initialColor);
			this.mLeftWidth = Math.max(this.mLeftWidth,
					regions[UINineSprite.MIDDLE_LEFT].getRegionWidth());
			this.mMiddleHeight = Math.max(this.mMiddleHeight,
					regions[UINineSprite.MIDDLE_LEFT].getRegionHeight());
		}

		if (regions[UINineSprite.MIDDLE_CENTER] != null) {
			this.mMiddleCenter = this.addRegionVertices(
					regions[UINineSprite.MIDDLE_CENTER], initialColor);
			this.mMiddleWidth = Math.max(this.mMiddleWidth,
					regions[UINineSprite.MIDDLE_CENTER].getRegionWidth());
			this.mMiddleHeight = Math.max(this.mMiddleHeight,
					regions[UINineSprite.MIDDLE_CENTER].getRegionHeight());
		}

		if (regions[UINineSprite.MIDDLE_RIGHT] != null) {
			this.mMiddleRight = this.addRegionVertices(
					regions[UINineSprite.MIDDLE_RIGHT], initialColor);
			this.mRightWidth = Math.max(this.mRightWidth,
					regions[UINineSprite.MIDDLE_RIGHT].getRegionWidth());
			this.mMiddleHeight = Math.max(this.mMiddleHeight,
					regions[UINineSprite.MIDDLE_RIGHT].getRegionHeight());
		}

		if (regions[UINineSprite.TOP_LEFT] != null) {
			this.mTopLeft = this.addRegionVertices(regions[UINineSprite.TOP_LEFT],
					initialColor);
			this.mLeftWidth = Math.max(this.mLeftWidth,
					regions[UINineSprite.TOP_LEFT].getRegionWidth());
			this.mTopHeight = Math.max(this.mTopHeight,
					regions[UINineSprite.TOP_LEFT].getRegionHeight());
		}

		if (regions[UINineSprite.TOP_CENTER] != null) {
			this.mTopCenter = this.addRegionVertices(
					regions[UINineSprite.TOP_CENTER], initialColor);
			this.mMiddleWidth = Math.max(this.mMiddleWidth,
					regions[UINineSprite.TOP_CENTER].getRegionWidth());
			this.mTopHeight = Math.max(this.mTopHeight,
					regions[UINineSprite.TOP_CENTER].getRegionHeight());
		}

		if (regions[UINineSprite.TOP_RIGHT] != null) {
			this.mTopRight = this.addRegionVertices(
					regions[UINineSprite.TOP_RIGHT], initialColor);
			this.mRightWidth = Math.max(this.mRightWidth,
					regions[UINineSprite.TOP_RIGHT].getRegionWidth());
			this.mTopHeight = Math.max(this.mTopHeight,
					regions[UINineSprite.TOP_RIGHT].getRegionHeight());
		}

		// With fewer than nine cells, the buffer is trimmed to exactly the floats used (one cell
		// leaves 24), so mVertices.length matches mVerticeIndex for the copy in onRender.
		if (this.mVerticeIndex < this.mVertices.length) {
			float[] temp = new float[this.mVerticeIndex];

			System.arraycopy(this.mVertices, 0, temp, 0, this.mVerticeIndex);

			this.mVertices = temp;
		}
	}

	/**
	 * Reuses the copy object supplied through the zone; otherwise it creates an empty instance and
	 * wraps it in a new zone so the superclass copies its state into the same object. A newly
	 * created copy keeps mBlockDirty true, so its positions are rebuilt on its first render.
	 */
	@Override
	public Object copyWithZone(UIZone zone) {
		UINineSprite copy;

		if (zone != null && zone.mCopyObject != null) {
			copy = (UINineSprite) (zone.mCopyObject);
		} else {
			copy = new UINineSprite();

			zone = new UIZone(copy);
		}

		super.copyWithZone(zone);

		copy.mTexture = this.mTexture;
		copy.mBlendSrcFunc = this.mBlendSrcFunc;
		copy.mBlendDstFunc = this.mBlendDstFunc;
		copy.mOpacityModifyRGB = this.mOpacityModifyRGB;
		copy.mBottomLeft = this.mBottomLeft;
		copy.mBottomCenter = this.mBottomCenter;
		copy.mBottomRight = this.mBottomRight;
		copy.mMiddleLeft = this.mMiddleLeft;
		copy.mMiddleCenter = this.mMiddleCenter;
		copy.mMiddleRight = this.mMiddleRight;
		copy.mTopLeft = this.mTopLeft;
		copy.mTopCenter = this.mTopCenter;
		copy.mTopRight = this.mTopRight;
		copy.mLeftWidth = this.mLeftWidth;
		copy.mRightWidth = this.mRightWidth;
		copy.mMiddleWidth = this.mMiddleWidth;
		copy.mMiddleHeight = this.mMiddleHeight;
		copy.mTopHeight = this.mTopHeight;
		copy.mBottomHeight = this.mBottomHeight;
		copy.mVerticeIndex = this.mVerticeIndex;

		// Copies the possibly trimmed vertex array into the start of the copy's buffer; a freshly
		// created copy has the full nine-cell length, which is always large enough.
		System.arraycopy(this.mVertices, 0, copy.mVertices, 0,
				this.mVertices.length);

		// The copy shares the texture, so it takes its own reference, balanced by the release in
		// its dispose.
		if (this.mTexture instanceof UITexture) {
			((UITexture) this.mTexture).retain();
		}

		return copy;
	}

	/**
	 * Releases the reference taken in initialize or copyWithZone, for UITexture instances only;
	 * other textures are just dropped.
	 */
	@Override
	public void dispose() {
		if (this.mTexture != null) {
			if (this.mTexture instanceof UITexture) {
				UITexture texture2D = (UITexture) this.mTexture;

				texture2D.release();
			}

			this.mTexture = null;
		}

		this.mVertices = null;

		super.dispose();
	}

	@Override
	public int getBlendDstFunction() {
		return this.mBlendDstFunc;
	}

	@Override
	public int getBlendSrcFunction() {
		return this.mBlendSrcFunc;
	}

	public float getBottomHeight() {
		return this.mBottomHeight;
	}

	public float getLeftWidth() {
		return this.mLeftWidth;
	}

	public float getMiddleHeight() {
		return this.mMiddleHeight;
	}

	public float getMiddleWidth() {
		return this.mMiddleWidth;
	}

	public float getRightWidth() {
		return this.mRightWidth;
	}

	public Texture getTexture() {
		return this.mTexture;
	}

	public float getTopHeight() {
		return this.mTopHeight;
	}

	/**
	 * Natural size from the cell pixel sizes, not the node's size; e.g. insets 10/10/5/5 on a
	 * 30×20 region give 30×20.
	 */
	public float getTotalHeight() {
		return this.mTopHeight + this.mMiddleHeight + this.mBottomHeight;
	}

	public float getTotalWidth() {
		return this.mLeftWidth + this.mMiddleWidth + this.mRightWidth;
	}

	/**
	 * Cuts the region into cells using insets in region pixels, with y growing downward from the
	 * top row, as TextureRegion sub-region coordinates do. Throws when the region is null or the
	 * insets exceed its size; a zero inset or zero middle span leaves those cells out. Example: a
	 * 30×20 region with left=right=10 and top=bottom=5 gives a 10×10 center and all nine cells.
	 */
	protected void initialize(TextureRegion region, int width, int height, int left,
			int right, int top, int bottom) {
		if (region == null) {
			throw new UIRuntimeException("Region cannot be null.");
		}

		// Check for valid resolution
		int regionWidth = region.getRegionWidth();
		int regionHeight = region.getRegionHeight();
		int middleWidth = regionWidth - left - right;

		if (middleWidth < 0) {
			throw new UIRuntimeException("Horizontal padding is too large.");
		}

		int middleHeight = regionHeight - top - bottom;

		if (middleHeight < 0) {
			throw new UIRuntimeException("Vertical padding is too large.");
		}

		TextureRegion[] regions = new TextureRegion[9];

		if (top > 0) {
			if (left > 0) {
				regions[UINineSprite.TOP_LEFT] = new TextureRegion(region, 0, 0,
						left, top);
			}

			if (middleWidth > 0) {
				regions[UINineSprite.TOP_CENTER] = new TextureRegion(region, left, 0,
						middleWidth, top);
			}

			if (right > 0) {
				regions[UINineSprite.TOP_RIGHT] = new TextureRegion(region, left
						+ middleWidth, 0, right, top);
			}
		}

		if (middleHeight > 0) {
			if (left > 0) {
				regions[UINineSprite.MIDDLE_LEFT] = new TextureRegion(region, 0, top,
						left, middleHeight);
			}

			if (middleWidth > 0) {
				regions[UINineSprite.MIDDLE_CENTER] = new TextureRegion(region, left,
						top, middleWidth, middleHeight);
			}

			if (right > 0) {
				regions[UINineSprite.MIDDLE_RIGHT] = new TextureRegion(region, left
						+ middleWidth, top, right, middleHeight);
			}
		}

		if (bottom > 0) {
			if (left > 0) {
				regions[UINineSprite.BOTTOM_LEFT] = new TextureRegion(region, 0, top
						+ middleHeight, left, bottom);
			}

			if (middleWidth > 0) {
				regions[UINineSprite.BOTTOM_CENTER] = new TextureRegion(region, left,
						top + middleHeight, middleWidth, bottom);
			}

			if (right > 0) {
				regions[UINineSprite.BOTTOM_RIGHT] = new TextureRegion(region, left
						+ middleWidth, top + middleHeight, right, bottom);
			}
		}

		// When all the width is in the right inset, the right column moves into the center column
		// so it stretches; e.g. a 30-wide region with right=30 ends with mMiddleWidth 30 and
		// mRightWidth 0.
		if (left == 0 && middleWidth == 0) {
			regions[UINineSprite.TOP_CENTER] = regions[UINineSprite.TOP_RIGHT];
			regions[UINineSprite.MIDDLE_CENTER] = regions[UINineSprite.MIDDLE_RIGHT];
			regions[UINineSprite.BOTTOM_CENTER] = regions[UINineSprite.BOTTOM_RIGHT];
			regions[UINineSprite.TOP_RIGHT] = null;
			regions[UINineSprite.MIDDLE_RIGHT] = null;
			regions[UINineSprite.BOTTOM_RIGHT] = null;
		}

		// Same for height: when top and middle are both 0, the bottom row becomes the middle row.
		if (top == 0 && middleHeight == 0) {
			regions[UINineSprite.MIDDLE_LEFT] = regions[UINineSprite.BOTTOM_LEFT];
			regions[UINineSprite.MIDDLE_CENTER] = regions[UINineSprite.BOTTOM_CENTER];
			regions[UINineSprite.MIDDLE_RIGHT] = regions[UINineSprite.BOTTOM_RIGHT];
			regions[UINineSprite.BOTTOM_LEFT] = null;
			regions[UINineSprite.BOTTOM_CENTER] = null;
			regions[UINineSprite.BOTTOM_RIGHT] = null;
		}

		this.assignRegions(regions);

		// A width or height of 0 or less falls back to the region's pixel size.
		width = width > 0 ? width : regionWidth;
		height = height > 0 ? height : regionHeight;

		this.setSize(width, height);
		this.setAnchorPoint(0.5f, 0.5f);

		// addRegionVertices set the texture; a UITexture is retained once for this node and
		// released in dispose.
		if (this.mTexture instanceof UITexture) {
			((UITexture) this.mTexture).retain();
		}
	}

	@Override
	public boolean isOpacityModifyRGB() {
		return this.mOpacityModifyRGB;
	}

	/**
	 * Applies the node's shader, and its blend factors only when they differ from the batch's,
	 * restoring both after the draw.
	 */
	@Override
	public void onRender(UISpriteBatch spriteBatch) {
		if (this.mShaderProgram != null) {
			spriteBatch.setShader(this.mShaderProgram);
		}

		boolean blendChanged = false;
		final int defaultSrcFunction = spriteBatch.getBlendSrcFunc();
		final int defaultDstFunction = spriteBatch.getBlendDstFunc();

		if (this.mBlendSrcFunc != defaultSrcFunction
				|| this.mBlendDstFunc != defaultDstFunction) {
			spriteBatch.setBlendFunction(this.mBlendSrcFunc,
					this.mBlendDstFunc);

			blendChanged = true;
		}

		if (this.mBlockDirty) {
			final float width = this.getWidth();
			final float height = this.getHeight();
			// x2/x3 and y2/y3 are the inner edges of the fixed borders. For a 100×60 node with
			// left and right 10 and top and bottom 5, they are 10, 90, 5 and 55, so corners stay
			// 10×5, the center becomes 80×50, and edges stretch along one axis.
			float x2 = this.mLeftWidth, x3 = width - this.mRightWidth;
			float y2 = this.mBottomHeight, y3 = height - this.mTopHeight;
			float color;

			// With opacity modifying RGB, each channel is multiplied by alpha and packed ABGR into
			// a float color; e.g. red 1.0 at alpha 0.5 is stored as red 127 and alpha 127 after
			// truncation, matching the GL_ONE source blend used for premultiplied color.
			if (this.mOpacityModifyRGB) {
				float alpha = this.mDisplayedColor.a, u = this.mDisplayedColor.r
						* alpha, v = this.mDisplayedColor.g * alpha, w = this.mDisplayedColor.b
						* alpha;

				int a = (int) (alpha * 255.0f) << 24;
				int b = (int) (w * 255.0f) << 16;
				int g = (int) (v * 255.0f) << 8;
				int r = (int) (u * 255.0f);

				color = NumberUtils.intToFloatColor(a | b | g | r);
			} else {
				color = this.mDisplayedColor.toFloatBits();
			}

			if (this.mBottomLeft != -1) {
				this.writeQuad(this.mBottomLeft, 0, 0, x2, y2, color);
			}

			if (this.mBottomCenter != -1) {
				this.writeQuad(this.mBottomCenter, x2, 0, x3 - x2, y2, color);
			}

			if (this.mBottomRight != -1) {
				this.writeQuad(this.mBottomRight, x3, 0, width - x3, y2, color);
			}

			if (this.mMiddleLeft != -1) {
				this.writeQuad(this.mMiddleLeft, 0, y2, x2, y3 - y2, color);
			}

			if (this.mMiddleCenter != -1) {
				this.writeQuad(this.mMiddleCenter, x2, y2, x3 - x2, y3 - y2,
						color);
			}

			if (this.mMiddleRight != -1) {
				this.writeQuad(this.mMiddleRight, x3, y2, width - x3, y3 - y2,
						color);
			}

			if (this.mTopLeft != -1) {
				this.writeQuad(this.mTopLeft, 0, y3, x2, height - y3, color);
			}

			if (this.mTopCenter != -1) {
				this.writeQuad(this.mTopCenter, x2, y3, x3 - x2, height - y3,
						color);
			}

			if (this.mTopRight != -1) {
				this.writeQuad(this.mTopRight, x3, y3, width - x3, height - y3,
						color);
			}

			this.mBlockDirty = false;
		}

		// Local positions stay in mVertices so the cached quads survive movement; the transform is
		// applied to the scratch copy instead.
		System.arraycopy(this.mVertices, 0, UINineSprite.sVerticesTrans, 0,
				this.mVertices.length);

		// Transforms x,y,z of each vertex (mVerticeIndex/6 vertices at stride 6) by the current
		// modelview matrix, leaving color and u,v unchanged.
		Matrix4
				.mulVec(UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW).getValues(), UINineSprite.sVerticesTrans, 0,
						this.mVerticeIndex / 6, 6);

		// mVerticeIndex is the number of floats in use, 24 per cell.
		spriteBatch.draw(this.mTexture, UINineSprite.sVerticesTrans, 0,
				this.mVerticeIndex);

		if (blendChanged) {
			spriteBatch.setBlendFunction(defaultSrcFunction,
					defaultDstFunction);
		}

		if (this.mShaderProgram != null) {
			spriteBatch.setShader(null);
		}
	}

	/**
	 * The blend setters set no dirty flag because blend factors are read only at render time.
	 */
	@Override
	public void setBlendDstFunction(int blendDstFunc) {
		if (blendDstFunc != this.mBlendDstFunc) {
			this.mBlendDstFunc = blendDstFunc;
		}
	}

	@Override
	public void setBlendFunction(int blendSrcFunc, int blendDstFunc) {
		if (blendSrcFunc != this.mBlendSrcFunc
				|| blendDstFunc != this.mBlendDstFunc) {
			this.mBlendSrcFunc = blendSrcFunc;
			this.mBlendDstFunc = blendDstFunc;
		}
	}

	@Override
	public void setBlendSrcFunction(int blendSrcFunc) {
		if (blendSrcFunc != this.mBlendSrcFunc) {
			this.mBlendSrcFunc = blendSrcFunc;
		}
	}

	/**
	 * Color, size and opacity-mode changes mark the quads dirty so the next onRender rewrites
	 * positions and colors; texture coordinates never change after construction.
	 */
	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);

		this.mBlockDirty = true;
	}

	@Override
	public void setOpacityModifyRGB(boolean modify) {
		if (this.mOpacityModifyRGB != modify) {
			this.mOpacityModifyRGB = modify;

			this.mBlockDirty = true;
		}
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		this.mBlockDirty = true;
	}

	@Override
	protected void updateColor() {
		super.updateColor();

		this.mBlockDirty = true;
	}
}
