package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.shaders.UIShaderCache;

/**
 * A UISprite which can be rendered as a circle or a bar. To change the style of the progress(circle or bar),
 * you just need to config the {@link #mType} value.
 */
public class UIProgressTimer extends UINode implements UIBlendProtocol {
	/** The progress is rendered radially. */
	public static final int TYPE_RADIAL = 0;

	/** The progress is rendered horizontally or vertically. */
	public static final int TYPE_BAR = 1;

	/**
	 * Bit table read two bits per corner by boundaryTexCoord. Changing it moves the radial corners
	 * and changes the order in which they are visited.
	 */
	protected static final int PROGRESS_TEXTURE_COORDS = 0x4b;
	protected static final int PROGRESS_TEXTURE_COORDS_COUNT = 4;
	/**
	 * Scratch matrix shared by all instances. It is valid only within a single onRender call.
	 */
	protected static final Matrix4 sTmpMatrix = new Matrix4();

	/** Which type of render you want to. */
	protected int mType;
	/**
	 * Sized for PROGRESS_TEXTURE_COORDS_COUNT * 2 = 8 vertices. The reverse bar uses all 8, and a
	 * full radial fill uses 7.
	 */
	protected Mesh mMesh;
	/** The sprite need to be render. */
	protected UISprite mSprite;
	/** The percent of the progress. */
	protected float mPercentage;

	/** The midpoint of the progress. */
	protected final Vector2 mMidPoint = new Vector2();
	/** The bar change rate of the progress for bar type. */
	protected final Vector2 mBarChangeRate = new Vector2();
	/** Is the progress reverse direction or not. */
	protected boolean mReverseDirection;
	/** The number of the vertexes array. */
	protected int mVerticesCount;
	/** The vertexes data of the plane which need to be rendered. */
	protected float[] mVertices;

	/**
	 * A flag that modify the color's rgb value by the opacity, this matters the 'premultiplied alpha'.
	 * 
	 * @see UISprite#setOpacityModifyRGB(boolean)
	 */
	protected boolean mOpacityModifyRGB = true;

	/**
	 * Construct a ProgressTimer with the sprite as the shape the timer goes through.
	 * 
	 * @param sprite The shape the timer goes through.
	 */
	public UIProgressTimer (UISprite sprite) {
		// setSprite runs last and overwrites the node size with the sprite's size.
		setAnchorPoint(0.5f, 0.5f);
		setMidpoint(0.5f, 0.5f);
		setBarChangeRate(1, 1);
		setSprite(sprite);

		// Position (3 floats), packed color (1 float), texture coordinates (2 floats) per vertex.
		mMesh = new Mesh(Mesh.VertexDataType.VertexArray, false, PROGRESS_TEXTURE_COORDS_COUNT * 2, 0, new VertexAttribute(
			Usage.Position, 3, "a_position"), new VertexAttribute(Usage.ColorPacked, 4, "a_color"), new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));

		mShaderProgram = UIShaderCache.getInstance().getShaderPorgram("ShaderPositionTextureColor");
	}

	/**
	 * Calculate the alpha point of a corner of the sprite's boundary.
	 * 
	 * @param outTexCoords The point which receives the result.
	 * @param vertIndex The index of the corner; indexes from PROGRESS_TEXTURE_COORDS_COUNT on give (0, 0).
	 */
	protected void boundaryTexCoord (Vector2 outTexCoords, int vertIndex) {
		if (vertIndex < PROGRESS_TEXTURE_COORDS_COUNT) {
			if (mReverseDirection) {
				// The shift is applied before the mask, so each coordinate is 0 or 1. Reverse
				// reads from bit 7 downward, so corner 0 uses bits 7 and 6. Forward reads from bit
				// 0 upward, so corner 0 uses bits 1 and 0.
				outTexCoords.x = PROGRESS_TEXTURE_COORDS >>> (7 - (vertIndex << 1)) & 1;
				outTexCoords.y = PROGRESS_TEXTURE_COORDS >>> (7 - ((vertIndex << 1) + 1)) & 1;
			} else {
				outTexCoords.x = PROGRESS_TEXTURE_COORDS >>> ((vertIndex << 1) + 1) & 1;
				outTexCoords.y = PROGRESS_TEXTURE_COORDS >>> (vertIndex << 1) & 1;
			}
		} else {
			outTexCoords.set(0, 0);
		}
	}

	@Override
	public void dispose () {
		super.dispose();

		mVerticesCount = 0;
		mVertices = null;
		// After dispose mMesh is null, so progress or color updates must not follow.
		if (mMesh != null) {
			mMesh.dispose();
			mMesh = null;
		}
	}

	public Vector2 getBarChangeRate () {
		// Returns a copy, so changing it does not affect this timer.
		return new Vector2().set(mBarChangeRate);
	}

	public void getBarChangeRate (Vector2 out) {
		out.set(mBarChangeRate);
	}

	public float getBarChangeRateX () {
		return mBarChangeRate.x;
	}

	public float getBarChangeRateY () {
		return mBarChangeRate.y;
	}

	@Override
	public int getBlendDstFunction () {
		return mSprite.getBlendDstFunction();
	}

	@Override
	public int getBlendSrcFunction () {
		return mSprite.getBlendSrcFunction();
	}

	@Override
	public Color getColor () {
		return mSprite.getColor();
	}
	
	@Override
	public Color getDisplayedColor() {
		// Unlike the other delegates, this one returns null instead of failing when there is no
		// sprite.
		if(mSprite != null)
		{
			return mSprite.getDisplayedColor();
		}
		
		return null;
	}
	
	@Override
	public float getDisplayedOpacity() {
		return mSprite.getDisplayedOpacity();
	}

	public Vector2 getMidpoint () {
		return new Vector2().set(mMidPoint);
	}

	public void getMidpoint (Vector2 out) {
		out.set(mMidPoint);
	}

	public float getMidpointX () {
		return mMidPoint.x;
	}

	public float getMidpointY () {
		return mMidPoint.y;
	}

	@Override
	public float getOpacity () {
		return mSprite.getOpacity();
	}

	/**
	 * Get the percent.
	 * 
	 * @return The percentage of the progress.
	 */
	public float getPercentage () {
		return mPercentage;
	}

	public UISprite getSprite () {
		return mSprite;
	}

	/**
	 * Get the type.
	 * 
	 * @return The type.
	 */
	public int getType () {
		return mType;
	}

	@Override
	public boolean isOpacityModifyRGB () {
		return mSprite.mOpacityModifyRGB;
	}

	public boolean isReverseDirection () {
		return mReverseDirection;
	}

	@Override
	public void onRender (UISpriteBatch batch) {
		// Nothing is drawn until updateProgress has built the vertices. Changes to sprite, type or
		// direction clear them again.
		if (mVertices == null || mSprite == null) return;
		// The batch is ended so that its pending sprites are flushed before this mesh draws with
		// its own shader. It is restarted afterwards for the nodes that follow.
		batch.end();

		// model view matrix
		Matrix4 combinedMatrix = batch.getCombinedMatrix();
		Matrix4 worldModelView = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
		sTmpMatrix.set(combinedMatrix).mul(worldModelView);

		mShaderProgram.begin();
		mShaderProgram.setUniformMatrix("u_projTrans", sTmpMatrix);
		mShaderProgram.setUniformi("u_texture", 0);

		GL20 gl = Gdx.graphics.getGL20();
		// Blending follows the batch setting and is switched off again after drawing.
		if (batch.isBlendingEnabled()) {
			gl.glEnable(GL20.GL_BLEND);
			gl.glBlendFunc(mSprite.mBlendSrcFunc, mSprite.mBlendDstFunc);
		}

		mSprite.mTexture.bind();
		if (mType == TYPE_RADIAL) {
			mMesh.render(mShaderProgram, GL20.GL_TRIANGLE_FAN);
		} else if (mType == TYPE_BAR) {
			if (!mReverseDirection) {
				mMesh.render(mShaderProgram, GL20.GL_TRIANGLE_STRIP);
			} else {
				// In reverse bar mode the eight vertices form two four-vertex strips: slots 0 to 3
				// cover from the left edge to min.x, and slots 4 to 7 cover from max.x to the
				// right edge. The drawn area is therefore the part outside the [min, max] window.
				mMesh.render(mShaderProgram, GL20.GL_TRIANGLE_STRIP, 0, mMesh.getNumVertices() / 2, true);
				mMesh.render(mShaderProgram, GL20.GL_TRIANGLE_STRIP, mMesh.getNumVertices() / 2, mMesh.getNumVertices() / 2, true);
			}
		}
		if (batch.isBlendingEnabled()) {
			gl.glDisable(GL20.GL_BLEND);
		}
		mShaderProgram.end();

		batch.begin();
	}

	public void setBarChangeRate (float x, float y) {
		mBarChangeRate.set(x, y);
	}

	public void setBarChangeRate (Vector2 rate) {
		mBarChangeRate.set(rate);
	}

	@Override
	public void setBlendDstFunction (int blendDstFunction) {
		mSprite.setBlendDstFunction(blendDstFunction);
	}

	@Override
	public void setBlendFunction (int blendSrcFunction, int blendDstFunction) {
		mSprite.setBlendFunction(blendSrcFunction, blendDstFunction);
	}

	@Override
	public void setBlendSrcFunction (int blendSrcFunction) {
		mSprite.setBlendSrcFunction(blendSrcFunction);
	}

	@Override
	public void setColor (float r, float g, float b, float a) {
		mSprite.setColor(r, g, b, a);

		// The color is written into the array, but it only appears once the array is uploaded to
		// the mesh.
		updateColor();
		if (mVertices != null) {
			mMesh.setVertices(mVertices);
		}
	}

	/**
	 * The point to where the radial timer's center is
	 * 
	 * @see #setMidpoint(Vector2)
	 * @param x X coordinate of the midpoint.
	 * @param y Y coordinate of the midpoint.
	 */
	public void setMidpoint (float x, float y) {
		// Clamps each coordinate into [0, 1], so (1.5, -0.2) becomes (1, 0). Like the bar change
		// rate, it takes effect only on the next updateProgress.
		float midPointX = Math.max(Math.min(x, 1), 0);
		float midPointY = Math.max(Math.min(y, 1), 0);

		mMidPoint.set(midPointX, midPointY);
	}

	/**
	 * The point to where the radial timer's center is
	 * 
	 * <p>
	 * The Midpoint is the sprite that defines the center of the radial. The default value is (0.5, 0.5), which is the middle of the
	 * Radius. Note that if your sprite is not a square (width = height), then if you set the midpoint to (0.5, 0.5), it will
	 * <b>NOT</b> be the center of the radial.
	 * </p>
	 * 
	 * <p>
	 * The value ranges from (0, 0) to (1, 1). Values outside this range will be set to the maximum or minimum values of the range.
	 * </p>
	 * 
	 * @param midPoint The point to where the radial timer's center will be changed.
	 * @see #getMidpoint()
	 * @see #getMidpoint(Vector2)
	 */
	public void setMidpoint (Vector2 midPoint) {
		// The argument is copied before clamping, so the caller's vector is left unchanged.
		mMidPoint.set(midPoint);
		mMidPoint.x = Math.max(Math.min(mMidPoint.x, 1), 0);
		mMidPoint.y = Math.max(Math.min(mMidPoint.y, 1), 0);
	}

	@Override
	public void setOpacity (float alpha) {
		mSprite.setOpacity(alpha);
		updateColor();
		if (mVertices != null) {
			mMesh.setVertices(mVertices);
		}
	}

	@Override
	public void setOpacityModifyRGB (boolean modify) {
		if (mSprite.mOpacityModifyRGB != modify) {
			mSprite.mOpacityModifyRGB = modify;
			updateColor();
			if (mVertices != null) {
				mMesh.setVertices(mVertices);
			}
		}
	}

	/**
	 * Change the percentage to change progress.
	 * 
	 * @param percentage the percentage need to be set. The value should between 0 and 100.
	 */
	public void setPercentage (float percentage) {
		// The raw input is compared before clamping. The stored value is clamped to [0, 100], so
		// 150 becomes 100.
		if (percentage == mPercentage) return;

		mPercentage = Math.max(Math.min(percentage, 100), 0);
		updateProgress();
	}

	/**
	 * Reverse(反转) the progress direction of the progress.
	 * 
	 * @param isReverseDirection Whether the progress runs in reverse direction.
	 */
	public void setReverseProgress (boolean isReverseDirection) {
		if (isReverseDirection != mReverseDirection) {
			mReverseDirection = isReverseDirection;
			// The vertex layout depends on direction, with 4 or 8 vertices for a bar. Clearing
			// forces a rebuild on the next updateProgress.
			mVerticesCount = 0;
			mVertices = null;
		}
	}

	/**
	 * Set the sprite to render.
	 * 
	 * <p>
	 * Change the intermediary render object to the new sprite.
	 * </p>
	 * <p>
	 * Clears the calculated vertexes.
	 * </p>
	 * 
	 * @param sprite The sprite must not be null and must have a texture set.
	 */
	public void setSprite (UISprite sprite) {
		if (sprite != mSprite) {
			mSprite = sprite;
			// The sprite must not be null, because its size becomes this node's size.
			setSize(mSprite.getWidth(), mSprite.getHeight());
			mVerticesCount = 0;
			mVertices = null;
		}
	}

	/**
	 * Change the type to change the progress.
	 * 
	 * @param type The type need to be set.
	 */
	public void setType (int type) {
		if (type != mType) {
			mType = type;
			mVerticesCount = 0;
			mVertices = null;
		}
	}

	/**
	 * Intersects line AB with line CD: out.x gets the parameter of the hit on AB and out.y its
	 * parameter on CD. False when a line is a point or the lines are parallel and apart.
	 */
	private static boolean lineIntersect (Vector2 a, Vector2 b, Vector2 c, Vector2 d, Vector2 out) {
		if ((a.x == b.x && a.y == b.y) || (c.x == d.x && c.y == d.y)) {
			return false;
		}
		float baX = b.x - a.x, baY = b.y - a.y;
		float dcX = d.x - c.x, dcY = d.y - c.y;
		float acX = a.x - c.x, acY = a.y - c.y;
		float denom = dcY * baX - dcX * baY;
		float s = dcX * acY - dcY * acX;
		float t = baX * acY - baY * acX;
		if (denom == 0) {
			// Parallel lines meet only when they are the same line.
			out.set(s, t);
			return s == 0 || t == 0;
		}
		out.set(s / denom, t / denom);
		return true;
	}

	/**
	 * Calculate the texcoord attached by the given alphapoint.
	 * 
	 * @param textureCoord The texcoord need to be calculated.
	 * @param alphaPoint The alphapoint corresponding to the sprite’s alpha value.
	 */
	protected void textureCoordFromAlphaPoint (Vector2 textureCoord, Vector2 alphaPoint) {
		float tu = mSprite.mU;
		float tv2 = mSprite.mV2;
		float tu2 = mSprite.mU2;
		float tv = mSprite.mV;
		float ax = alphaPoint.x;
		float ay = alphaPoint.y;
		if (mSprite.isTextureRectRotated()) {
			ax = alphaPoint.y;
			ay = alphaPoint.x;
		}

		// u runs from mU to mU2 as x goes from 0 to 1. v runs the other way, from mV2 to mV, so
		// (0, 0) maps to (mU, mV2).
		textureCoord.x = tu * (1.f - ax) + tu2 * (ax);
		textureCoord.y = tv2 * (1.f - ay) + tv * (ay);
	}

	/**
	 * Update the vertexes data of the plane which need to be rendered.
	 */
	protected void updateBar () {
		float alpha = mPercentage / 100;
		// With a rate of 1 the extent follows the percentage, and with a rate of 0 it stays full.
		// For example, rate (1, 0) at 40 percent gives x 0.4 and y 1.
		float alphaOffsetX = (1 - mBarChangeRate.x) * 1 + mBarChangeRate.x * alpha;
		float alphaOffsetY = (1 - mBarChangeRate.y) * 1;
		// Half of the visible extent in each direction
		Vector2 alphaOffset = new Vector2().set(alphaOffsetX, alpha * mBarChangeRate.y + alphaOffsetY).scl(0.5f);
		Vector2 min = new Vector2().set(mMidPoint).sub(alphaOffset);
		Vector2 max = new Vector2().set(mMidPoint).add(alphaOffset);

		// Shifts the window back inside [0, 1] while keeping its width. For example, min 0.7 and
		// max 1.1 become 0.6 and 1.0.
		if (min.x < 0) {
			max.x += -min.x;
			min.x = 0;
		}
		if (max.x > 1) {
			min.x -= max.x - 1;
			max.x = 1;
		}
		if (min.y < 0) {
			max.y += -min.y;
			min.y = 0;
		}
		if (max.y > 1) {
			min.y -= max.y - 1;
			max.y = 1;
		}

		float[] vertex = mVertices;

		Vector2 tempTextureCoord = new Vector2();
		Vector2 tempAlphaPoint = new Vector2();
		Vector2 tempVertex = new Vector2();
		if (!mReverseDirection) {
			if (mVertices == null) {
				mVerticesCount = 4;
				// Each vertex takes six floats: x, y, z, packed color, u and v. Slot 3 is filled
				// by updateColor.
				mVertices = new float[mVerticesCount * 6];
				vertex = mVertices;

				// Top left
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(min.x, max.y));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[0] = tempVertex.x;
				vertex[0 + 1] = tempVertex.y;
				vertex[0 + 2] = mVertexZ;
				vertex[0 + 4] = tempTextureCoord.x;
				vertex[0 + 5] = tempTextureCoord.y;

				// Bottom left
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(min));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 + 0] = tempVertex.x;
				vertex[6 + 1] = tempVertex.y;
				vertex[6 + 2] = mVertexZ;
				vertex[6 + 4] = tempTextureCoord.x;
				vertex[6 + 5] = tempTextureCoord.y;

				// Top right
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(max));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 * 2 + 0] = tempVertex.x;
				vertex[6 * 2 + 1] = tempVertex.y;
				vertex[6 * 2 + 2] = mVertexZ;
				vertex[6 * 2 + 4] = tempTextureCoord.x;
				vertex[6 * 2 + 5] = tempTextureCoord.y;

				// Bottom right
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(max.x, min.y));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 * 3 + 0] = tempVertex.x;
				vertex[6 * 3 + 1] = tempVertex.y;
				vertex[6 * 3 + 2] = mVertexZ;
				vertex[6 * 3 + 4] = tempTextureCoord.x;
				vertex[6 * 3 + 5] = tempTextureCoord.y;
			} else {
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(min.x, max.y));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[0 + 0] = tempVertex.x;
				vertex[0 + 1] = tempVertex.y;
				vertex[0 + 2] = mVertexZ;
				vertex[0 + 4] = tempTextureCoord.x;
				vertex[0 + 5] = tempTextureCoord.y;

				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(min));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 + 0] = tempVertex.x;
				vertex[6 + 1] = tempVertex.y;
				vertex[6 + 2] = mVertexZ;
				vertex[6 + 4] = tempTextureCoord.x;
				vertex[6 + 5] = tempTextureCoord.y;

				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(max));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 * 2 + 0] = tempVertex.x;
				vertex[6 * 2 + 1] = tempVertex.y;
				vertex[6 * 2 + 2] = mVertexZ;
				vertex[6 * 2 + 4] = tempTextureCoord.x;
				vertex[6 * 2 + 5] = tempTextureCoord.y;

				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(max.x, min.y));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 * 3 + 0] = tempVertex.x;
				vertex[6 * 3 + 1] = tempVertex.y;
				vertex[6 * 3 + 2] = mVertexZ;
				vertex[6 * 3 + 4] = tempTextureCoord.x;
				vertex[6 * 3 + 5] = tempTextureCoord.y;
			}
		} else {
			// The outer corners in slots 0, 1, 6 and 7 are written only when the array is created.
			// Slots 2 to 5 follow the percentage.
			if (mVertices == null) {
				mVerticesCount = 8;
				mVertices = new float[mVerticesCount * 6];
				vertex = mVertices;

				// TOP LEFT
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(0, 1));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[0 + 0] = tempVertex.x;
				vertex[0 + 1] = tempVertex.y;
				vertex[0 + 2] = mVertexZ;
				vertex[0 + 4] = tempTextureCoord.x;
				vertex[0 + 5] = tempTextureCoord.y;

				// BOT LEFT
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(0, 0));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 + 0] = tempVertex.x;
				vertex[6 + 1] = tempVertex.y;
				vertex[6 + 2] = mVertexZ;
				vertex[6 + 4] = tempTextureCoord.x;
				vertex[6 + 5] = tempTextureCoord.y;

				// TOP RIGHT
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(1, 1));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 * 6 + 0] = tempVertex.x;
				vertex[6 * 6 + 1] = tempVertex.y;
				vertex[6 * 6 + 2] = mVertexZ;
				vertex[6 * 6 + 4] = tempTextureCoord.x;
				vertex[6 * 6 + 5] = tempTextureCoord.y;

				// BOT RIGHT
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(1, 0));
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				vertex[6 * 7 + 0] = tempVertex.x;
				vertex[6 * 7 + 1] = tempVertex.y;
				vertex[6 * 7 + 2] = mVertexZ;
				vertex[6 * 7 + 4] = tempTextureCoord.x;
				vertex[6 * 7 + 5] = tempTextureCoord.y;
			}

			vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(min.x, max.y));
			textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
			vertex[6 * 2 + 0] = tempVertex.x;
			vertex[6 * 2 + 1] = tempVertex.y;
			vertex[6 * 2 + 2] = mVertexZ;
			vertex[6 * 2 + 4] = tempTextureCoord.x;
			vertex[6 * 2 + 5] = tempTextureCoord.y;

			vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(min));
			textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
			vertex[6 * 3 + 0] = tempVertex.x;
			vertex[6 * 3 + 1] = tempVertex.y;
			vertex[6 * 3 + 2] = mVertexZ;
			vertex[6 * 3 + 4] = tempTextureCoord.x;
			vertex[6 * 3 + 5] = tempTextureCoord.y;

			vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(max));
			textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
			vertex[6 * 4 + 0] = tempVertex.x;
			vertex[6 * 4 + 1] = tempVertex.y;
			vertex[6 * 4 + 2] = mVertexZ;
			vertex[6 * 4 + 4] = tempTextureCoord.x;
			vertex[6 * 4 + 5] = tempTextureCoord.y;

			vertexFromAlphaPoint(tempVertex, tempAlphaPoint.set(max.x, min.y));
			textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
			vertex[6 * 5 + 0] = tempVertex.x;
			vertex[6 * 5 + 1] = tempVertex.y;
			vertex[6 * 5 + 2] = mVertexZ;
			vertex[6 * 5 + 4] = tempTextureCoord.x;
			vertex[6 * 5 + 5] = tempTextureCoord.y;
		}

		// A fresh array has no color, so the color is written before the upload.
		updateColor();
		mMesh.setVertices(mVertices);
	}

	@Override
	protected void updateColor () {
		// Does nothing before vertices exist, so color changes made earlier are picked up when the
		// vertices are first built.
		if (mVertices == null) {
			return;
		}
		float baseR = mSprite.mDisplayedColor.r;
		float baseG = mSprite.mDisplayedColor.g;
		float baseB = mSprite.mDisplayedColor.b;
		float baseA = mSprite.mDisplayedColor.a;
		// Premultiplies the color channels by alpha when the sprite asks for it.
		if (mSprite.mOpacityModifyRGB) {
			baseR *= baseA;
			baseG *= baseA;
			baseB *= baseA;
		}
		int a = (int)(baseA * 255);
		int r = (int)(baseR * 255);
		int g = (int)(baseG * 255);
		int b = (int)(baseB * 255);
		// Alpha goes in the top byte and red in the bottom byte. Values are truncated, so alpha
		// 0.5 becomes 127.
		float color = NumberUtils.intToFloatColor(((a << 24)) | ((b << 16)) | ((g << 8)) | ((r)));
		float[] vertices = mVertices;
		int count = this.mVerticesCount;
		for (int i = 0; i < count; i++) {
			vertices[i * 6 + 3] = color;
		}
	}

	@Override
	protected void updateDisplayedColor (Color color) {
		mSprite.updateDisplayedColor(color);

		updateColor();
		if (mVertices != null) {
			mMesh.setVertices(mVertices);
		}
	}

	/**
	 * Update the progress by the type.
	 */
	protected void updateProgress () {
		// Any other type value leaves the vertices untouched.
		if (mType == TYPE_RADIAL) {
			updateRadial();
		} else if (mType == TYPE_BAR) {
			updateBar();
		}
	}

	/**
	 * Update the vertexes data of the plane which need to be rendered.
	 */
	protected void updateRadial () {
		float alpha = mPercentage / 100;
		// A forward fill at 25 percent gives 270 degrees, and a reverse fill gives 90.
		float angle = (mReverseDirection ? alpha : (1 - alpha)) * 360f;

		// The fan both starts and ends at this top-edge point directly above the midpoint.
		Vector2 mTopMid = new Vector2().set(mMidPoint.x, 1);
		Vector2 endPoint = new Vector2().set(mTopMid).rotateAround(mMidPoint, angle);
		int index;
		Vector2 hit = new Vector2();
		// At 0 percent the fan collapses to three vertices. At 100 percent, index 4 gives seven
		// vertices: the midpoint, the hit point, four corners and the top-mid point.
		if (alpha == 0) {
			hit.set(mTopMid);
			index = 0;
		} else if (alpha != 1) {
			float min_t = Integer.MAX_VALUE;
			// Holds the previous edge point, then receives the intersection parameters
			Vector2 mDirection = new Vector2();
			Vector2 p0 = new Vector2();
			Vector2 p1 = new Vector2();
			index = 0;
			// Runs five times rather than four because the top edge is split at the midpoint's x
			// into two halves, tested at i == 0 and i == 4.
			for (int i = 0; i <= PROGRESS_TEXTURE_COORDS_COUNT; ++i) {
				// Previous corner, wrapping around, so i == 0 pairs with corner 3.
				int pIndex = (i + PROGRESS_TEXTURE_COORDS_COUNT - 1) % PROGRESS_TEXTURE_COORDS_COUNT;
				boundaryTexCoord(p0, i % PROGRESS_TEXTURE_COORDS_COUNT);
				boundaryTexCoord(p1, pIndex);
				if (i == 0) {
					mDirection.set(p1);
					p1.set(p0).lerp(mDirection, 1 - mMidPoint.x);
				} else if (i == 4) {
					p0.lerp(p1, 1 - mMidPoint.x);
				}
				// The split top-edge halves accept only parameters within [0, 1]. The nearest
				// non-negative parameter wins, and its edge becomes index.
				if (lineIntersect(p0, p1, mMidPoint, endPoint, mDirection)
					&& ((i != 0 && i != 4) || (0 <= mDirection.x && mDirection.x <= 1)) && mDirection.y >= 0
					&& mDirection.y < min_t) {
					min_t = mDirection.y;
					index = i;
				}
			}
			// The hit lies on the ray from the midpoint toward endPoint, at the winning parameter
			// min_t.
			hit.x = mMidPoint.x + (endPoint.x - mMidPoint.x) * min_t;
			hit.y = min_t * (endPoint.y - mMidPoint.y) + mMidPoint.y;
		} else {
			hit.set(mTopMid);
			index = 4;
		}
		boolean sameIndexCount = true;
		// The fan holds the midpoint, the hit point, index corners and the top-mid point, so index
		// 2 needs 5 vertices. The array and its fixed corners are rebuilt only when this count
		// changes.
		if (mVerticesCount != index + 3) {
			sameIndexCount = false;
			mVerticesCount = 0;
			mVertices = null;
		}
		if (mVertices == null) {
			mVerticesCount = index + 3;
			mVertices = new float[mVerticesCount * 6];
		}
		updateColor();
		Vector2 tempVertex = new Vector2();
		Vector2 tempTextureCoord = new Vector2();
		Vector2 tempAlphaPoint =  new Vector2();
		float[] vertex = mVertices;

		// First populate the array with the midpoint, then the boundary corners
		vertexFromAlphaPoint(tempVertex, mMidPoint);
		textureCoordFromAlphaPoint(tempTextureCoord, mMidPoint);
		vertex[0] = tempVertex.x;
		vertex[1] = tempVertex.y;
		vertex[2] = mVertexZ;
		vertex[0 + 4] = tempTextureCoord.x;
		vertex[0 + 5] = tempTextureCoord.y;
		if (!sameIndexCount) {
			for (int i = 0; i < index; ++i) {
				boundaryTexCoord(tempAlphaPoint, i);
				vertexFromAlphaPoint(tempVertex, tempAlphaPoint);
				textureCoordFromAlphaPoint(tempTextureCoord, tempAlphaPoint);
				// Corners are stored in reverse order, so corner i lands in slot index - i + 1.
				// With index 2, corner 0 goes to slot 3 and corner 1 to slot 2, which keeps the
				// fan winding from the hit point back toward the top.
				vertex[(index - i - 1 + 2) * 6 + 0] = tempVertex.x;
				vertex[(index - i - 1 + 2) * 6 + 1] = tempVertex.y;
				vertex[(index - i - 1 + 2) * 6 + 2] = mVertexZ;
				vertex[(index - i - 1 + 2) * 6 + 4] = tempTextureCoord.x;
				vertex[(index - i - 1 + 2) * 6 + 5] = tempTextureCoord.y;
			}
		}
		vertexFromAlphaPoint(tempVertex, hit);
		textureCoordFromAlphaPoint(tempTextureCoord, hit);
		// Slot 1 always holds the hit point and the last slot always holds the top-mid point. Both
		// are rewritten on every update.
		vertex[1 * 6 + 0] = tempVertex.x;
		vertex[1 * 6 + 1] = tempVertex.y;
		vertex[1 * 6 + 2] = mVertexZ;
		vertex[1 * 6 + 0 + 4] = tempTextureCoord.x;
		vertex[1 * 6 + 1 + 4] = tempTextureCoord.y;

		vertexFromAlphaPoint(tempVertex, mTopMid);
		textureCoordFromAlphaPoint(tempTextureCoord, mTopMid);
		vertex[(mVerticesCount - 1) * 6 + 0] = tempVertex.x;
		vertex[(mVerticesCount - 1) * 6 + 1] = tempVertex.y;
		vertex[(mVerticesCount - 1) * 6 + 2] = mVertexZ;
		vertex[(mVerticesCount - 1) * 6 + 0 + 4] = tempTextureCoord.x;
		vertex[(mVerticesCount - 1) * 6 + 1 + 4] = tempTextureCoord.y;
		mMesh.setVertices(mVertices);
	}

	/**
	 * Calculate the vertex attached by the given alphapoint.
	 * 
	 * @param vertex The vertex need to be calculated.
	 * @param alphaPoint The alphapoint corresponding to the sprite’s alpha value.
	 */
	protected void vertexFromAlphaPoint (Vector2 vertex, Vector2 alphaPoint) {
		// Scales a unit point by the sprite's size, so (0.5, 0.25) on a 200 by 100 sprite becomes
		// (100, 25).
		float width = mSprite.getWidth();
		float height = mSprite.getHeight();

		float maxX = width;
		float maxY = height;
		float tx = 0 * (1.f - alphaPoint.x) + maxX * alphaPoint.x;
		float ty = 0 * (1.f - alphaPoint.y) + maxY * alphaPoint.y;
		vertex.x = tx;
		vertex.y = ty;
	}
}
