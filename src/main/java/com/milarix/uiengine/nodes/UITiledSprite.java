/*
 * Fills the node's width and height by repeating one texture region from the local origin, cutting
 * the last column and the top row to fit. Setting a region retains its texture when that texture
 * is a UIReference and releases the previous one; dispose releases the current one. Each render
 * installs the node's shader and blend functions, multiplies the camera matrix by the current
 * model-view matrix, draws the tiles, then puts the blend pair back and resets the shader.
 * updateColor packs the displayed color, premultiplied by alpha when enabled, into mFinalColor,
 * which every tile uses.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.files.FileHandle;
import com.milarix.uiengine.base.UIBlendProtocol;
import com.milarix.uiengine.base.UIReference;
import com.milarix.uiengine.base.UITextureProtocol;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.graphics.UITextureCache;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 
 * 用于进行平铺绘制的节点。常用于为其它节点添加背景Sprite.
 * 
 * **/

public class UITiledSprite extends UINode implements UIBlendProtocol ,UITextureProtocol
{

	/**
	 * Current region; onRender draws nothing while it or its texture is null.
	 */
	protected TextureRegion mRegion;
	protected int mBlendSrcFunc;
	protected int mBlendDstFunc;
	protected boolean mOpacityModifyRGB;
	/**
	 * Displayed color packed into one float by updateColor and passed to every tile draw.
	 */
	protected float mFinalColor;

    /**
     * Scratch projection-times-model-view matrix shared by all instances and overwritten on each
     * render.
     */
    protected static final Matrix4 sCombinedMatrix = new Matrix4();

	/**
	 * Leaves the region null and the size unset; copyWithZone builds on this before copying fields
	 * across.
	 */
	public UITiledSprite()
	{
		this.mBlendSrcFunc = GL20.GL_ONE;
        this.mBlendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
		this.mOpacityModifyRGB = true;
		this.setAnchorPoint(0.5F, 0.5F);
	    setColor(Color.WHITE);
	}

	public UITiledSprite(FileHandle file) {
		this(new UITexture(file));
	}
	
	public UITiledSprite(TextureRegion region) {
		if (region == null)
			throw new UIRuntimeException("TextureRegion cannot be null.");
		this.mBlendSrcFunc = GL20.GL_ONE;
        this.mBlendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
		this.mOpacityModifyRGB = true;
		// The node starts at the region's pixel size, so exactly one full tile covers it.
		this.setSize(region.getRegionWidth(), region.getRegionHeight());
		this.setAnchorPoint(0.5F, 0.5F);
	    setColor(Color.WHITE);
		setTextureRegion(region);
	}
	
	public UITiledSprite(TextureRegion region, int x, int y, int width, int height) {
		if (region == null)
			throw new UIRuntimeException("TextureRegion cannot be null.");
		this.mBlendSrcFunc = GL20.GL_ONE;
        this.mBlendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
		this.mOpacityModifyRGB = true;
		// Absolute values because a negative width or height makes TextureRegion flip the region,
		// while the node size must stay positive.
		this.setSize(Math.abs(width), Math.abs(height));
		this.setAnchorPoint(0.5F, 0.5F);
	    setColor(Color.WHITE);

		setTextureRegion(region, x, y, width, height);
	}
	
	public UITiledSprite(Texture texture) {
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public UITiledSprite(Texture texture, int srcWidth, int srcHeight) {
		this(texture, 0, 0, srcWidth, srcHeight);
	}

	public UITiledSprite(Texture texture, int srcX, int srcY, int srcWidth,
			int srcHeight) {
		this(new TextureRegion(texture, srcX,
				srcY, srcWidth, srcHeight));
	}

	public UITiledSprite(String imageFileName) {
		this(UITextureCache.getInstance().textureForKey(imageFileName));
	}

	/**
	 * Draws whole tiles first, then a right column of narrower pieces, the top-right corner, then
	 * a top row of shorter pieces. Example: width 100 with 32-pixel tiles gives remainingWidth 4
	 * and startTilesX 96, so full tiles start at x 0, 32 and 64, and the partial column sits at 96
	 * with width 4.
	 */
	private void drawTiles (UISpriteBatch batch, float x, float y, float width, float height,Matrix4 batchTransform) {

		TextureRegion region = mRegion;
		float regionWidth = region.getRegionWidth();
		float regionHeight = region.getRegionHeight();
		float remainingWidth = width % regionWidth;
		float remainingHeight = height % regionHeight;
		float originX = x;
		float originY = y;
		
		// Equal to x and y when the size is below one tile, in which case no full tile is drawn.
		float startTilesX = x + width - remainingWidth;
		float startTilesY = y + height - remainingHeight;
		float zOrder = mVertexZ;
		float color = mFinalColor;
		
		// full tiles
		for (x = originX; x < startTilesX; x += regionWidth) {
			for (y = originY; y < startTilesY; y += regionHeight) {
				batch.draw(region, x, y, zOrder, color, regionWidth, regionHeight,batchTransform);
			}
		}

		Texture texture = mRegion.getTexture();
		// Left edge U and the V2 edge that partial pieces are measured from; pixel remainders
		// become UV spans by dividing by the texture size.
		float u = region.getU();
		float v = region.getV2();

		// partial column on the right
		if (remainingWidth > 0) {
			// Example: remainingWidth 4 on a 256-pixel-wide texture widens U by 4/256 = 0.015625.
			float u2 = u + remainingWidth / texture.getWidth();
			float v2 = region.getV();
			for (y = originY; y < startTilesY; y += regionHeight) {
				batch.draw(texture, x, y, zOrder, color, remainingWidth, regionHeight, u, v, u2, v2,batchTransform);
			}

			// Corner piece: the column loop has left y at startTilesY, so it lands above the last
			// partial column tile.
			if (remainingHeight > 0) {
				u2 = u + remainingWidth / texture.getWidth();
				float v3 = v - remainingHeight / texture.getHeight();
				batch.draw(texture, x, y, zOrder, color, remainingWidth, remainingHeight, u, v, u2, v3,batchTransform);
			}
		}

		// partial row on the top
		if (remainingHeight > 0) {
			float u2 = region.getU2();
			// Top row keeps the region's full U span and a V span of remainingHeight pixels
			// counted from V2.
			float v2 = v - remainingHeight / texture.getHeight();
			for (x = originX; x < startTilesX; x += regionWidth) {
				batch.draw(texture, x, y, zOrder, color, regionWidth, remainingHeight, u, v, u2, v2,batchTransform);
			}
		}
	}

	@Override
	public Object copyWithZone(UIZone zone) {
		UITiledSprite copyObject = null;
		// Without a zone a fresh instance is made and wrapped so the base class copies into it; a
		// subclass passes its own copy object instead.
		if (zone == null || zone.mCopyObject == null) {
			copyObject = new UITiledSprite();
			zone = new UIZone(copyObject);
		} else {
			copyObject = (UITiledSprite) zone.mCopyObject;
		}
		super.copyWithZone(zone);

		copyObject.mBlendSrcFunc = this.mBlendSrcFunc;
		copyObject.mBlendDstFunc = this.mBlendDstFunc;
		// Goes through setTextureRegion so the copy takes its own retain on the shared texture,
		// matching the release in its dispose.
		copyObject.setTextureRegion(this.mRegion);
		copyObject.mOpacityModifyRGB = this.mOpacityModifyRGB;
		copyObject.mFinalColor = this.mFinalColor;
		return copyObject;
	}

	@Override
	public void dispose() {
		if (mRegion != null) {
			Texture texture = mRegion.getTexture();
			if (texture != null && texture instanceof UIReference)
				((UIReference) texture).release();
			// Nulled after release so a second dispose does not release the texture again.
			mRegion = null;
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

    @Override
	public Texture getTexture() {
		return mRegion != null ? mRegion.getTexture() : null;
	}

	@Override
	public boolean isOpacityModifyRGB() {
		return this.mOpacityModifyRGB;
	}

    @Override
    public void onRender(UISpriteBatch batch) {
        if (this.mRegion == null || this.mRegion.getTexture() == null) {
            return;
        }
        
        // The custom shader is reset to the default after drawing, so later nodes are not drawn
        // with it.
        if(mShaderProgram != null){
        	batch.setShader(mShaderProgram);
        	//You can setupCustomMatrices Here
        	setupCustomMatrices();
        }
        
        boolean restoreBlend = false;

        int blendSrc = batch.getBlendSrcFunc();
        int blendDst = batch.getBlendDstFunc();
        // Blend is switched only when it differs from the batch's, and the previous pair is
        // restored after drawing.
        if (this.mBlendSrcFunc != blendSrc || this.mBlendDstFunc != blendDst) {
        	restoreBlend = true;
            batch.setBlendFunction(this.mBlendSrcFunc, this.mBlendDstFunc);
        }
        
        //combine matrix
        Matrix4 matProjection = UIStage.getInstance().getCamera().combined;
		Matrix4 matModelView = UIGLMatrix.glGetMatrix(UIGLMatrix.GL_MODELVIEW);
		
		// Projection times model-view maps local coordinates to the screen, so tiles are drawn
		// from 0,0 over the node's own size.
		sCombinedMatrix.set(matProjection).mul(matModelView);
		
        drawTiles(batch, 0, 0, this.getWidth(), this.getHeight(), sCombinedMatrix);

        if (restoreBlend) {
            batch.setBlendFunction(blendSrc, blendDst);
        }

        if(mShaderProgram != null) {
        	batch.setShader(null);
        }
    }
    
    /**
     * Empty hook called right after a custom shader is bound, for subclasses that set its
     * uniforms.
     */
    protected void setupCustomMatrices(){
    	
    }

	@Override
	public void setBlendDstFunction(int blendDstFunction) {
		if(blendDstFunction != mBlendDstFunc)
        { 
        	this.mBlendDstFunc = blendDstFunction;
		}
	}

	@Override
	public void setBlendFunction(int blendSrcFunction, int blendDstFunction) {
		if(blendSrcFunction != this.mBlendSrcFunc || blendDstFunction != this.mBlendDstFunc){
        	this.mBlendSrcFunc = blendSrcFunction;
        	this.mBlendDstFunc = blendDstFunction;
		}
	}

	@Override
	public void setBlendSrcFunction(int blendSrcFunction) {
		if(blendSrcFunction != this.mBlendSrcFunc){
        	this.mBlendSrcFunc = blendSrcFunction;
		}
	}

	@Override
	public void setOpacityModifyRGB(boolean opacityModifyRGB) {
		// Premultiplication changes the packed color, so it is rebuilt at once.
		if (this.mOpacityModifyRGB != opacityModifyRGB) {
			this.mOpacityModifyRGB = opacityModifyRGB;
			updateColor();
		}
	}
	
	@Override
	public void setTexture(Texture texture) {
		// Wraps the whole texture in a region; null clears the region and releases the old
		// texture.
		setTextureRegion(texture != null ? new TextureRegion(texture)
				: null);
	}

	public void setTextureRegion(TextureRegion region) {
		Texture srcTexture = (region != null) ? region.getTexture() : null;
		// The new texture is retained before the old one is released, so setting a region on the
		// same texture never drops its count to zero in between.
		if (srcTexture != null && (srcTexture instanceof UIReference)) {
			((UIReference) srcTexture).retain();
		}

		Texture oldTexture = (mRegion != null) ? mRegion.getTexture() : null;
		if (oldTexture != null && (oldTexture instanceof UIReference)) {
			((UIReference) oldTexture).release();
		}

		this.mRegion = region;
	}

	public void setTextureRegion(TextureRegion region, int x, int y,
			int width, int height) {
	    // The sub-rectangle is relative to the given region; null passes straight through and
	    // clears.
	    setTextureRegion((region != null) ? new TextureRegion(region, x, y, width,
				height) : region);
	}

	@Override
	protected void updateColor ()
	{
		float r = mDisplayedColor.r;
		float g = mDisplayedColor.g;
		float b = mDisplayedColor.b;
		float a = mDisplayedColor.a;

		// Premultiplies by alpha to match the default ONE, ONE_MINUS_SRC_ALPHA blend.
		if (mOpacityModifyRGB)
		{
			r *= a; g *= a; b *= a;
		}
		// Red goes in the low byte and alpha in the high byte. Example: white at alpha 0.5 with
		// premultiplication gives 127 for each of r, g, b and a.
		int intBits = (int)(255 * r) | ((int)(255 * g) << 8) | ((int)(255 * b) << 16) | ((int)(255 * a) << 24);
		mFinalColor = NumberUtils.intToFloatColor(intBits);
	}
}
