/*
 * Draws a texture, or a rectangle of one, as a sized UI node by keeping a 24-float array of four
 * corners, each holding x, y, z, packed color, u and v, and handing it to UISpriteBatch in
 * onRender along with the current model-view matrix. Constructors and the
 * setTexture/setTextureRegion methods swap the texture through replaceTexture, which keeps
 * reference counts, and then write texture coordinates with setTextureCoords. sizeChanged and setZ
 * rewrite only the position slots, and updateColor rewrites only the color slots. Flips swap
 * coordinate pairs in place, and rotated atlas regions exchange the roles of U and V. While
 * drawing, the sprite changes blend, shader, culling and depth state, and sets them back
 * afterwards.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIReference;
import com.milarix.uiengine.base.UITextureProtocol;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.graphics.UITextureCache;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.nio.ByteBuffer;

/**
 * A UINode that draws a Texture (or part of a Texture) that can be sized and positioned in 2D.
 * UISprite may be drawn with a UISpriteBatch.
 */
public class UISprite extends UINode implements UIBlendProtocol, UITextureProtocol {
	/**
	 * Reference-counted while it is a UIReference or UITexture: replaceTexture and copyWithZone
	 * retain it, and replaceTexture and dispose release it.
	 */
	protected Texture mTexture;

	/**
	 * GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend pair for premultiplied alpha, which matches
	 * mOpacityModifyRGB defaulting to true so that updateColor multiplies RGB by alpha.
	 */
	protected int mBlendSrcFunc = GL20.GL_ONE;
	protected int mBlendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
	protected boolean mOpacityModifyRGB = true;

	/* 四个顶点，每个顶点依次为 x, y, z, color, u, v */
	protected final float[] mVertices = new float[24];

	/**
	 * Normalized texture coordinates of the shown rectangle; a flip is recorded only by mU being
	 * greater than mU2 (or mV greater than mV2), so isFlipX and isFlipY read it back from these
	 * fields.
	 */
	protected float mU;
	protected float mV;
	protected float mU2;
	protected float mV2;

	/**
	 * Chooses which quad corner gets which UV pair in setTextureCoords, and makes setFlipX and
	 * setFlipY swap V and U respectively.
	 */
	protected boolean mRectRotated;

	/**
	 * 区域的宽和高，在使用Texture Atlas的功能中，如果有多个Sprite引用相同的纹理，那么每个Sprite都会有不同大小的区域
	 */
	protected int mTextureRegionWidth;
	protected int mTextureRegionHeight;

	public UISprite() {
		this.setAnchorPoint(0.5f, 0.5f);
		this.setColor(Color.WHITE);
	}

	public UISprite(FileHandle path) {
		this(new UITexture(path));
	}

	/** 
	 * 创建一个UISprite，包含有一个 region 参数的UISprite的宽和高就是region的宽和高。
	 * @param region The TextureRegion used by the sprite.
	 */
	public UISprite(TextureRegion region) {
		// Checked before any use of region, because setTextureRegion reads it without a null test.
		if (null == region) {
			throw new UIRuntimeException("TextureRegion cannot be null.");
		}

		// Rotated atlas regions take their size from getRotatedPackedWidth() and
		// getRotatedPackedHeight() rather than from the region width and height.
		if ((region instanceof TextureAtlas.AtlasRegion) && ((TextureAtlas.AtlasRegion) region).rotate) {
			this.setSize(((TextureAtlas.AtlasRegion) region).getRotatedPackedWidth(), ((TextureAtlas.AtlasRegion) region).getRotatedPackedHeight());
		} else {
			this.setSize(region.getRegionWidth(), region.getRegionHeight());
		}

		this.setAnchorPoint(0.5f, 0.5f);
		this.setColor(Color.WHITE);
		this.setTextureRegion(region);
	}

	/**
	 * Creates a sprite that shows the part of the region at x, y (relative to the region) with the given size.
	 * @param region The region whose texture is used by the sprite.
	 * @param x The x offset inside the region.
	 * @param y The y offset inside the region.
	 * @param width The sprite width.
	 * @param height The sprite height.
	 */
	public UISprite(TextureRegion region, int x, int y, int width, int height) {
		if (null == region) {
			throw new UIRuntimeException("TextureRegion cannot be null.");
		}

		// A rotated atlas region is stored turned a quarter turn, so the node size takes height as
		// width; abs lets a negative width or height request a flip, e.g. width -32 gives a node
		// 32 wide while the texture coordinates end up with mU2 below mU.
		if ((region instanceof TextureAtlas.AtlasRegion) && ((TextureAtlas.AtlasRegion) region).rotate) {
			this.setSize(Math.abs(height), Math.abs(width));
		} else {
			this.setSize(Math.abs(width), Math.abs(height));
		}

		this.setAnchorPoint(0.5f, 0.5f);
		this.setColor(Color.WHITE);
		this.setTextureRegion(region, x, y, width, height);
	}

	/** 
	 * 创建一个UISprite，外部长度、位置等属性等于Texture中长度、位置的属性
	 * @param texture UISprite的纹理
	 */
	public UISprite(Texture texture) {
		// The whole texture becomes the region; a null texture fails here at getWidth, before
		// initWithTexture's own null check runs.
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	/**
	 * Creates a sprite with width, height, and texture region equal to the specified size.
	 * The texture region's upper left corner will be 0,0.
	 * @param width The sprite width.
	 * @param height The sprite height.
	 */
	public UISprite(Texture texture, int width, int height) {
		this(texture, 0, 0, width, height);
	}

	public UISprite(Texture texture, int x, int y, int width, int height) {
		this.initWithTexture(texture, x, y, width, height);
	}

	/** bRotated 在使用TexturePacker打包时，如果区域被旋转则为true */
	public UISprite(Texture texture, boolean bRotated) {
		// Must be set before initWithTexture, because setTextureCoords reads mRectRotated to
		// choose the UV layout of the corners.
		this.mRectRotated = bRotated;
		this.initWithTexture(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	/** 
	 * 创建一个UISprite，使用UISprite中的texture，但显示的区域由参数确定
	 * @param sprite, bounds
	 */
	public UISprite(UISprite sprite, int x, int y, int width, int height) {
		// Shares the other sprite's texture but shows a different pixel rectangle; if that sprite
		// has no texture, initWithTexture throws.
		this.initWithTexture(sprite.getTexture(), x, y, width, height);
	}

	/** 
	 * 创建一个UISprite，会根据文件名在UITextureCache retrieve 对应的纹理。
	 * 外部长度、位置等属性等于Texture中长度、位置的属性
	 * 是 textureForKey(filename) + new UISprite(Texture) 的简单合并操作 
	 * @param pszFileName 图片在UITextureCache中的名称
	 */
	public UISprite(String pszFileName) {
		// If the cache lookup yields null, the Texture constructor fails at getWidth.
		this(UITextureCache.getInstance().textureForKey(pszFileName));
	}

	/** 根据当前的宽、高和Z更新四个顶点的位置 */
	private void updateVertexPositions() {
		// Positions are local to the node: the quad runs counterclockwise from (0,0) through
		// (width,0) and (width,height) to (0,height), and the model-view matrix given to
		// batch.draw places it on screen.
		float x1 = 0;
		float y1 = 0;

		// End Position
		float x2 = this.getWidth();
		float y2 = this.getHeight();

		// Vertex 1: (x1, y1)
		this.mVertices[0] = x1;
		this.mVertices[1] = y1;
		this.mVertices[2] = this.mVertexZ;

		// Vertex 2: (x2, y1)
		this.mVertices[6] = x2;
		this.mVertices[7] = y1;
		this.mVertices[8] = this.mVertexZ;

		// Vertex 3: (x2, y2)
		this.mVertices[12] = x2;
		this.mVertices[13] = y2;
		this.mVertices[14] = this.mVertexZ;

		// Vertex 4: (x1, y2)
		this.mVertices[18] = x1;
		this.mVertices[19] = y2;
		this.mVertices[20] = this.mVertexZ;
	}

	private void replaceTexture(Texture pszFileName) {
		// The new texture is retained before the old one is released, so passing the current
		// texture again never drops its count to zero in between.
		if (pszFileName != null && pszFileName instanceof UIReference) {
			((UIReference) pszFileName).retain();
		}

		if (this.mTexture != null && this.mTexture instanceof UIReference) {
			((UIReference) this.mTexture).release();
		}

		this.mTexture = pszFileName;
	}

	private void initWithTexture(Texture texture, int x, int y, int width, int height) {
		if (null == texture) {
			throw new UIRuntimeException("Texture cannot be null.");
		}

		// abs keeps the node size positive, while the signed width and height still reach
		// setTextureCoords, where a negative value swaps the coordinate pair and so flips the
		// image.
		this.setSize(Math.abs(width), Math.abs(height));
		this.setAnchorPoint(0.5f, 0.5f);
		this.setColor(Color.WHITE);
		this.setTexture(texture);
		// setTexture has just filled coordinates for the whole texture; this call replaces them
		// with the requested pixel rectangle.
		this.setTextureCoords(x, y, width, height);
	}

	@Override
	public Object copyWithZone(UIZone zone) {
		UISprite pCopySprite = null;

		// A subclass copying itself passes its new instance in zone.mCopyObject, so the fields
		// below are filled into that object instead of a plain UISprite.
		if ((zone != null) && (zone.mCopyObject != null)) {
			pCopySprite = (UISprite) (zone.mCopyObject);
		} else {
			pCopySprite = new UISprite();
			zone = new UIZone(pCopySprite);
		}

		// Base node state is copied into the same object first, then the sprite fields below.
		super.copyWithZone(zone);

		pCopySprite.mBlendSrcFunc = this.mBlendSrcFunc;
		pCopySprite.mBlendDstFunc = this.mBlendDstFunc;

		// The copy shares the texture object, so a UITexture gains one retain to balance the
		// release each sprite does in dispose.
		pCopySprite.mTexture = this.mTexture;
		if (mTexture != null && mTexture instanceof UITexture) {
			((UITexture) mTexture).retain();
		}

		pCopySprite.mRectRotated = this.mRectRotated;

		pCopySprite.mU = this.mU;
		pCopySprite.mV = this.mV;
		pCopySprite.mU2 = this.mU2;
		pCopySprite.mV2 = this.mV2;

		pCopySprite.mTextureRegionWidth = this.mTextureRegionWidth;
		pCopySprite.mTextureRegionHeight = this.mTextureRegionHeight;

		pCopySprite.mOpacityModifyRGB = this.mOpacityModifyRGB;

		// Copying the whole array carries positions, colors and UVs at once, including any flip
		// already swapped into it.
		System.arraycopy(this.mVertices, 0, pCopySprite.mVertices, 0, 24);

		return pCopySprite;
	}

	/** dtor */
	@Override
	public void dispose() {
		// Releases a UITexture once and clears the field, so a second dispose call does not
		// release it again.
		if (mTexture != null) {
			if (mTexture instanceof UITexture) {
				((UITexture) mTexture).release();
			}

			mTexture = null;
		}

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

	public int getFaceCulled() {
		return this.faceCulled;
	}

	public int getFrontFace() {
		return this.frontFace;
	}

	/**
	 * Returns the UISprite's Texture. May be null.
	 */
	@Override
	public Texture getTexture() {
		return this.mTexture;
	}

	/**
	 * 本UISprite引用的纹理区域起始的U坐标（UISprite在UITextureAtlas中位置属性）
	 */
	public float getTextureU() {
		return this.mU;
	}

	/**
	 * 本UISprite引用的纹理区域结束的U坐标（UISprite在UITextureAtlas中位置属性）
	 */
	public float getTextureU2() {
		return this.mU2;
	}

	/**
	 * 本UISprite引用的纹理区域起始的V坐标（UISprite在UITextureAtlas中位置属性）
	 */
	public float getTextureV() {
		return this.mV;
	}

	/**
	 * 本UISprite引用的纹理区域结束的V坐标（UISprite在UITextureAtlas中位置属性）
	 */
	public float getTextureV2() {
		return this.mV2;
	}

	public int getTextureContentWidth() {
		return this.mTextureRegionWidth;
	}

	public int getTextureContentHeight() {
		return this.mTextureRegionHeight;
	}

	private boolean enableCull;

	public void setEnableCull(boolean enableCull) {
		this.enableCull = enableCull;
	}

	public boolean isEnableCull() {
		return enableCull;
	}

	private boolean enableDepthTest;

	public void setEnableDepthTest(boolean enableDepthTest) {
		this.enableDepthTest = enableDepthTest;
	}

	public boolean isEnableDepthTest() {
		return enableDepthTest;
	}

	public boolean isFlipX() {
		// With normal coordinates mU is less than mU2, so true means the U pair has been swapped
		// by a flip or by a negative width.
		return (this.mU > this.mU2);
	}

	public boolean isFlipY() {
		return (this.mV > this.mV2);
	}

	/**
	 * true if the RGB components of the vertex color are multiplied by the opacity
	 */
	@Override
	public boolean isOpacityModifyRGB() {
		return mOpacityModifyRGB;
	}

	/**
	 * Returns true if the texture rectangle of the UISprite is rotated.
	 */
	public boolean isTextureRectRotated() {
		return this.mRectRotated;
	}

	@Override
	public void onRender(UISpriteBatch batch) {
		// The whole draw, with all its state changes, is skipped when no texture is set.
		int blendSrcFunc = 0;
		int blendDstFunc = 0;
		if (this.mTexture != null) {

			// The current GL cull state is captured before any change, so it can be applied again
			// after drawing.
			boolean isEnableCull = Gdx.gl20.glIsEnabled(GL20.GL_CULL_FACE);
			if (enableCull) {
				// Any faceCulled value other than GL_FRONT, GL_BACK or GL_FRONT_AND_BACK turns
				// culling off for this sprite instead of passing the value to glCullFace.
				if (faceCulled == GL20.GL_FRONT || faceCulled == GL20.GL_BACK || faceCulled == GL20.GL_FRONT_AND_BACK) {
					Gdx.gl.glEnable(GL20.GL_CULL_FACE);
					Gdx.gl.glCullFace(faceCulled);
					Gdx.gl20.glFrontFace(frontFace);
				} else {
					Gdx.gl.glDisable(GL20.GL_CULL_FACE);
				}
			}

			boolean isEnablDepth = false;
			ByteBuffer depthMaskbuffer = null;
			// The previous depth-test state and depth write mask are recorded, then depth test
			// with GL_LEQUAL and depth writes are switched on for this draw.
			if (this.isEnableDepthTest()) {
				isEnablDepth = Gdx.gl20.glIsEnabled(GL20.GL_DEPTH_TEST);

				Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
				Gdx.gl20.glDepthFunc(GL20.GL_LEQUAL);
				// glGetBooleanv writes into a native buffer, so a direct ByteBuffer is used; only
				// byte 0 is read back.
				depthMaskbuffer = ByteBuffer.allocateDirect(16);
				depthMaskbuffer.position(0);

				Gdx.gl.glGetBooleanv(GL20.GL_DEPTH_WRITEMASK, depthMaskbuffer);
				Gdx.gl20.glDepthMask(true);
			}

			// 设置自定义shader
			if (this.mShaderProgram != null) {
				// The custom shader is set on the batch first, so the two hooks below can fill its
				// uniforms before the vertices are drawn.
				batch.setShader(this.mShaderProgram);

				// 自定义的Shader使用这里来填充数据，子类可进一步填充Shader参数
				this.setupCustomMatrices();
				this.setupCustomParam();
			}

			// 设置混合模式
			boolean needsBlendFunc = false;
			// The blend function is changed only when the batch's current pair differs from the
			// sprite's, and the previous pair is put back right after the draw.
			blendSrcFunc = batch.getBlendSrcFunc();
			blendDstFunc = batch.getBlendDstFunc();
			if (this.mBlendSrcFunc != blendSrcFunc || this.mBlendDstFunc != blendDstFunc) {
				needsBlendFunc = true;
			}

			if (needsBlendFunc) {
				batch.setBlendFunction(this.mBlendSrcFunc, this.mBlendDstFunc);
			}

			// The vertex array, all 24 floats, is passed along with the current model-view matrix,
			// because the positions are local to the node.
			batch.draw(this.mTexture, this.mVertices, 0, 24, UIGLMatrix.glGetModelViewMatrix());

			if (needsBlendFunc) {
				batch.setBlendFunction(blendSrcFunc, blendDstFunc);
			}

			if (isEnableDepthTest()) {
				// The batch is flushed before depth state is restored, so vertices still waiting
				// in the batch are drawn with this sprite's depth settings.
				batch.flush();
				if (!isEnablDepth) {
					Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
				}

				// A zero byte means depth writes were off before the draw, so they are switched
				// off again; otherwise they stay on.
				if (depthMaskbuffer != null && depthMaskbuffer.get(0) == 0) {
					Gdx.gl.glDepthMask(false);
				}
			}

			// The cull enable flag goes back to its earlier value, while cull face and front face
			// are reset to GL_BACK and GL_CCW rather than to what they were before.
			if (enableCull) {
				if (!isEnableCull)
					Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
				else
					Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
				Gdx.gl.glCullFace(GL20.GL_BACK);
				Gdx.gl20.glFrontFace(GL20.GL_CCW);
			}

			// 重置shader
			if (this.mShaderProgram != null) {
				// The batch is set back to its default shader so later nodes do not draw with this
				// sprite's shader.
				batch.setShader(null);
			}

		}
	}

	@Override
	public void setBlendDstFunction(int dst) {
		if (dst != this.mBlendDstFunc) {
			this.mBlendDstFunc = dst;
		}
	}

	@Override
	public void setBlendFunction(int src, int dst) {
		if ((src != this.mBlendSrcFunc) || (dst != this.mBlendDstFunc)) {
			this.mBlendSrcFunc = src;
			this.mBlendDstFunc = dst;
		}
	}

	@Override
	public void setBlendSrcFunction(int src) {
		if (src != this.mBlendSrcFunc) {
			this.mBlendSrcFunc = src;
		}
	}

	/**
	 * Used in onRender only while enableCull is true; must be one of GL_FRONT, GL_BACK or
	 * GL_FRONT_AND_BACK, or culling is switched off for the draw.
	 */
	private int faceCulled = GL20.GL_BACK;

	public void setFaceCulled(int faceCulled) {
		this.faceCulled = faceCulled;
	}

	// Front faces in counter clockwise order
	private int frontFace = GL20.GL_CCW;

	/**
	 * Passed to glFrontFace during the draw when culling applies; GL_CW reverses which winding of
	 * the quad counts as its front.
	 */
	public void setFrontFace(int frontFace) {
		this.frontFace = frontFace;
	}

	/**
	 * 根据参数来确定是否要反转顶点数据，修改u,v，u2,v2。
	 */
	public void setFlip(boolean flipX, boolean flipY) {
		// Each axis is set on its own; asking for the state the axis already has leaves the array
		// untouched.
		this.setFlipX(flipX);
		this.setFlipY(flipY);
	}

	/**
	 * 根据参数来确定是否要在X方向反转纹理坐标
	 */
	public void setFlipX(boolean flipX) {
		// The check compares the pair this axis swaps (mV with mV2 for a rotated region), so passing
		// the current state does nothing. Otherwise the pair is swapped both in the fields and in
		// the vertex array so the two stay consistent.
		if (flipX != (this.mRectRotated ? this.isFlipY() : this.isFlipX())) {
			if (this.mRectRotated) {
				// 区域旋转时，X方向对应纹理的V坐标
				float temp = this.mV;
				this.mV = this.mV2;
				this.mV2 = temp;

				// For a rotated region, slots 5 and 11 are the v values of corners 1 and 2, and 17
				// and 23 those of corners 3 and 4, so these swaps exchange mV and mV2 on every
				// corner.
				temp = this.mVertices[5];
				this.mVertices[5] = this.mVertices[11];
				this.mVertices[11] = temp;

				temp = this.mVertices[17];
				this.mVertices[17] = this.mVertices[23];
				this.mVertices[23] = temp;
			} else {
				float temp = this.mU;
				this.mU = this.mU2;
				this.mU2 = temp;

				// Slots 4 and 16 are the u values of corners 1 and 3, and 10 and 22 those of
				// corners 2 and 4; each pair holds one mU and one mU2, so swapping mirrors the
				// image horizontally.
				temp = this.mVertices[4];
				this.mVertices[4] = this.mVertices[16];
				this.mVertices[16] = temp;

				temp = this.mVertices[10];
				this.mVertices[10] = this.mVertices[22];
				this.mVertices[22] = temp;

			}
		}
	}

	/**
	 * 根据参数来确定是否要在Y方向反转纹理坐标
	 */
	public void setFlipY(boolean flipY) {
		// Mirrors setFlipX: for a rotated region the screen Y axis maps to texture U, otherwise to
		// texture V.
		if (flipY != (this.mRectRotated ? this.isFlipX() : this.isFlipY())) {
			if (this.mRectRotated) {
				// 区域旋转时，Y方向对应纹理的U坐标
				float temp = this.mU;
				this.mU = this.mU2;
				this.mU2 = temp;

				temp = this.mVertices[4];
				this.mVertices[4] = this.mVertices[16];
				this.mVertices[16] = temp;

				temp = this.mVertices[10];
				this.mVertices[10] = this.mVertices[22];
				this.mVertices[22] = temp;
			} else {
				float temp = this.mV;
				this.mV = this.mV2;
				this.mV2 = temp;

				// In the unrotated layout, corners 1 and 2 at the bottom hold mV2 and corners 3
				// and 4 at the top hold mV, so these swaps mirror the image vertically.
				temp = this.mVertices[5];
				this.mVertices[5] = this.mVertices[17];
				this.mVertices[17] = temp;

				temp = this.mVertices[11];
				this.mVertices[11] = this.mVertices[23];
				this.mVertices[23] = temp;
			}
		}
	}

	/**
	 * 设置顶点颜色的RGB是否用透明度预乘
	 */
	@Override
	public void setOpacityModifyRGB(boolean modify) {
		// Colors are recomputed only on a change, because updateColor rewrites the four color
		// slots.
		if (this.mOpacityModifyRGB != modify) {
			this.mOpacityModifyRGB = modify;
			this.updateColor();
		}
	}

	/** 
	 * 修改UISprite引用的Texture，常用来处理帧动画
	 */
	@Override
	public void setTexture(Texture texture) {
		this.replaceTexture(texture);

		if (texture != null) {
			// Coordinates are reset to the whole texture, while node size and mRectRotated stay as
			// they are; a null texture leaves the old coordinates in place.
			this.setTextureCoords(0, 0, texture.getWidth(), texture.getHeight());
		}
	}

	/** 
	 * 修改UISprite引用的纹理的区域坐标，常用来处理帧动画
	 */
	public void setTexture(Texture texture, int x, int y, int width, int height) {
		this.replaceTexture(texture);
		this.setTextureCoords(x, y, width, height);
	}

	/**
	 * 修改本UISprite引用的纹理坐标u,v,u2,v2（UISprite在UITextureAtlas中位置属性）。
	 */
	public void setTextureCoords(float u, float v, float u2, float v2) {
		this.mU = u;
		this.mV = v;
		this.mU2 = u2;
		this.mV2 = v2;

		if (this.mTexture != null) {
			// Pixel size is derived from the normalized span, e.g. u 0.25 to 0.5 on a
			// 256-pixel-wide texture gives round(0.25 * 256) = 64; abs keeps it positive for
			// flipped coordinates, and without a texture the old size stays.
			this.mTextureRegionWidth = Math.round(Math.abs((u2 - u) * this.mTexture.getWidth()));
			this.mTextureRegionHeight = Math.round(Math.abs((v2 - v) * this.mTexture.getHeight()));
		}

		float[] vertices = this.mVertices;

		// Unrotated, the bottom-left corner gets (u, v2) and the top-right gets (u2, v). Rotated,
		// each corner takes the UV of its neighbour so the image turns a quarter, e.g. the
		// bottom-left corner gets (u2, v2).
		if (this.mRectRotated) {
			// Vertex 1
			vertices[4] = u2;
			vertices[5] = v2;
			// Vertex 2
			vertices[10] = u2;
			vertices[11] = v;
			// Vertex 3
			vertices[16] = u;
			vertices[17] = v;
			// Vertex 4
			vertices[22] = u;
			vertices[23] = v2;
		} else {
			// Vertex 1
			vertices[4] = u;
			vertices[5] = v2;
			// Vertex 2
			vertices[10] = u2;
			vertices[11] = v2;
			// Vertex 3
			vertices[16] = u2;
			vertices[17] = v;
			// Vertex 4
			vertices[22] = u;
			vertices[23] = v;
		}
	}

	/**
	 * 修改本UISprite引用的纹理的（UISprite在UITextureAtlas中）起始X,Y,宽和高坐标。
	 */
	public void setTextureCoords(int x, int y, int width, int height) {
		// Does nothing without a texture, because pixels cannot be converted to UVs without its
		// size.
		if (this.mTexture != null) {
			// Pixels are multiplied by the reciprocal texture size, e.g. a 256-wide texture with x
			// 64 and width 32 gives mU 0.25 and mU2 0.375; a negative width gives mU2 below mU,
			// which reads as a flip.
			float textureWidth = 1 / (float) this.mTexture.getWidth();
			float textureHeight = 1 / (float) this.mTexture.getHeight();
			this.mU = x * textureWidth;
			this.mV = y * textureHeight;
			this.mU2 = (x + width) * textureWidth;
			this.mV2 = (y + height) * textureHeight;

			// Pixel sizes are stored without sign, so a flipped region still reports its real
			// size.
			this.mTextureRegionWidth = Math.abs(width);
			this.mTextureRegionHeight = Math.abs(height);

			float[] vertices = this.mVertices;
			if (this.mRectRotated) {
				// Vertex 1
				vertices[4] = this.mU2;
				vertices[5] = this.mV2;
				// Vertex 2
				vertices[10] = this.mU2;
				vertices[11] = this.mV;
				// Vertex 3
				vertices[16] = this.mU;
				vertices[17] = this.mV;
				// Vertex 4
				vertices[22] = this.mU;
				vertices[23] = this.mV2;
			} else {
				// Vertex 1
				vertices[4] = this.mU;
				vertices[5] = this.mV2;
				// Vertex 2
				vertices[10] = this.mU2;
				vertices[11] = this.mV2;
				// Vertex 3
				vertices[16] = this.mU2;
				vertices[17] = this.mV;
				// Vertex 4
				vertices[22] = this.mU;
				vertices[23] = this.mV;
			}
		}
	}

	/** 
	 * 修改UISprite引用的纹理区域，用来处理帧动画
	 */
	public void setTextureRegion(TextureRegion region) {
		// mRectRotated must be set before setTextureCoords, and the texture replaced before it,
		// because that call picks its UV layout from the flag and its pixel size from mTexture.
		if (region instanceof TextureAtlas.AtlasRegion) {
			this.mRectRotated = ((TextureAtlas.AtlasRegion) region).rotate;
		} else {
			this.mRectRotated = false;
		}

		// 修改 UISprite Texture
		this.replaceTexture(region.getTexture());

		// 修改 UISprite TextureCoords
		this.setTextureCoords(region.getU(), region.getV(), region.getU2(), region.getV2());
	}

	/**
	 * 修改UISprite引用的纹理区域，用来处理帧动画
	 */
	public void setTextureRegion(TextureRegion region, int x, int y, int width, int height) {
		// x and y are offsets from the region's pixel origin in the texture, and width and height
		// go straight to setTextureCoords, so a negative value flips that axis.
		if (region instanceof TextureAtlas.AtlasRegion) {
			this.mRectRotated = ((TextureAtlas.AtlasRegion) region).rotate;
		} else {
			this.mRectRotated = false;
		}

		// 修改 UISprite Texture
		this.replaceTexture(region.getTexture());

		// 修改 UISprite TextureCoords
		this.setTextureCoords(region.getRegionX() + x, region.getRegionY() + y, width, height);
	}

	@Override
	public void setZ(float z) {
		// Only a real change rewrites the z slots of all four corners.
		if (z != this.mVertexZ) {
			super.setZ(z);
			this.updateVertexPositions();
		}
	}

	@Override
	protected void sizeChanged() {
		// A new size moves corners 2, 3 and 4, so the position slots are rebuilt after the base
		// class has stored the size.
		super.sizeChanged();
		this.updateVertexPositions();
	}

	@Override
	protected void updateColor() {
		float r = this.mDisplayedColor.r;
		float g = this.mDisplayedColor.g;
		float b = this.mDisplayedColor.b;
		float a = this.mDisplayedColor.a;

		// Premultiplies RGB by alpha to match the default GL_ONE source blend factor.
		if (this.mOpacityModifyRGB) {
			r *= a;
			g *= a;
			b *= a;
		}

		// Channels are packed as alpha, blue, green, red from the high byte down; e.g. white at
		// alpha 0.5 with premultiplying gives 127 in every byte, 0x7F7F7F7F.
		int rgba = ((int) (a * 255)) << 24 | ((int) (b * 255)) << 16 | ((int) (g * 255)) << 8 | ((int) (r * 255));

		float color = NumberUtils.intToFloatColor(rgba);
		// Every corner gets the same packed color, in slot 3 of each six-float vertex.
		this.mVertices[3] = color;
		this.mVertices[9] = color;
		this.mVertices[15] = color;
		this.mVertices[21] = color;
	}

	/**
	 * 用于子类来扩展的方法，用来设置shader的宽度、高度或其他参数，父类的方法不用重写
	 * 同onRender方法中，this.setupCustomParam()、this.setupCustomMatrices()方法是配对的
	 */
	protected void setupCustomMatrices() {

	}

	/**
	 * 用于子类来扩展的方法，用来设置shader的宽度、高度或其他参数，父类的方法不用重写
	 * 同onRender方法中，this.setupCustomParam()、this.setupCustomMatrices()方法是配对的
	 */
	protected void setupCustomParam() {

	}
}
