/*
 * Draws a textured sprite through a radial progress shader that receives the fill as an angle in
 * degrees in the u_angle uniform. It keeps a fraction from 0 to 1, clamped in setPercentage and
 * 0.5 after construction. The constructors size the sprite from the texture or region, centre the
 * anchor, use a white tint and get the shader program from UIShaderUtil. In onRender the shader is
 * installed, setupCustomMatrices converts the fraction to degrees, and the quad is drawn with the
 * sprite's blend function and optional depth test. The blend and depth state are then restored and
 * the batch shader is cleared.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.graphics.UITextureCache;
import com.milarix.uiengine.math.UIGLMatrix;
import com.milarix.uiengine.shaders.UIProgressRadialShader;
import com.milarix.uiengine.shaders.UIShaderUtil;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.nio.ByteBuffer;

public class UIProgressRadialSprite extends UISprite {
	/**
	 * Fraction of the full circle, kept within [0, 1] by setPercentage.
	 */
	protected float mPercentage;

	/**
	 * Creates a sprite with no texture, so onRender skips drawing until a texture is set.
	 */
	public UIProgressRadialSprite() {
		mPercentage = 0.5f;

		setAnchorPoint(0.5f, 0.5f);
		setColor(Color.WHITE);

		mShaderProgram = UIShaderUtil.getShaderProgram(new UIProgressRadialShader());
	}

	public UIProgressRadialSprite(FileHandle file) {
		this(new UITexture(file));
	}

	public UIProgressRadialSprite(TextureRegion textureRegion) {
		if (textureRegion == null) {
			throw new UIRuntimeException("TextureRegion cannot be null.");
		}

		mPercentage = 0.5f;

		// For an atlas region packed rotated, the rotated packed width and height give the sprite
		// size.
		if (textureRegion instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion) textureRegion).rotate) {
			setSize(((TextureAtlas.AtlasRegion) textureRegion).getRotatedPackedWidth(),
					((TextureAtlas.AtlasRegion) textureRegion).getRotatedPackedHeight());
		} else {
			setSize(textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
		}

		setAnchorPoint(0.5f, 0.5f);
		setColor(Color.WHITE);

		setTextureRegion(textureRegion);

		mShaderProgram = UIShaderUtil.getShaderProgram(new UIProgressRadialShader());
	}

	public UIProgressRadialSprite(TextureRegion textureRegion, int x, int y, int width, int height) {
		if (textureRegion == null) {
			throw new UIRuntimeException("TextureRegion cannot be null.");
		}

		mPercentage = 0.5f;

		// For a rotated atlas region the two sizes swap, so a 40x10 rectangle gives a 10x40
		// sprite. The size uses absolute values, while setTextureRegion gets the signed ones.
		if (textureRegion instanceof TextureAtlas.AtlasRegion
				&& ((TextureAtlas.AtlasRegion) textureRegion).rotate) {
			setSize(Math.abs(height), Math.abs(width));
		} else {
			setSize(Math.abs(width), Math.abs(height));
		}

		setAnchorPoint(0.5f, 0.5f);
		setColor(Color.WHITE);

		setTextureRegion(textureRegion, x, y, width, height);

		mShaderProgram = UIShaderUtil.getShaderProgram(new UIProgressRadialShader());
	}

	public UIProgressRadialSprite(Texture texture) {
		// Delegates with the full texture bounds (0, 0, width, height).
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());

		mPercentage = 0.5f;

		mShaderProgram = UIShaderUtil.getShaderProgram(new UIProgressRadialShader());
	}

	public UIProgressRadialSprite(Texture texture, int width, int height) {
		this(texture, 0, 0, width, height);
	}

	public UIProgressRadialSprite(Texture texture, int x, int y, int width, int height) {
		mPercentage = 0.5f;

		initWithTexture(texture, x, y, width, height);
	}

	public UIProgressRadialSprite(Texture texture, boolean rotated) {
		mPercentage = 0.5f;
		// Set before initWithTexture, so it is in place when the texture coordinates are applied.
		mRectRotated = rotated;

		initWithTexture(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public UIProgressRadialSprite(String path) {
		// Fetches the texture from the shared UITextureCache by path, then uses the whole-texture
		// constructor.
		this(UITextureCache.getInstance().textureForKey(path));
	}

	/**
	 * Common setup for the Texture constructors. The sprite size uses absolute width and height,
	 * while setTextureCoords receives the signed rectangle.
	 */
	private void initWithTexture(Texture texture, int x, int y, int width, int height) {
		if (texture == null) {
			throw new UIRuntimeException("Texture cannot be null.");
		}

		setSize(Math.abs(width), Math.abs(height));
		setAnchorPoint(0.5f, 0.5f);
		setColor(Color.WHITE);

		setTexture(texture);
		setTextureCoords(x, y, width, height);

		mShaderProgram = UIShaderUtil.getShaderProgram(new UIProgressRadialShader());
	}

	public float getPercentage() {
		return mPercentage;
	}

	@Override
	public void onRender(UISpriteBatch spriteBatch) {
		if (mTexture != null) {
			ByteBuffer bufferCull = null;
			boolean cullEnabled = false;

			// Records the GL_DEPTH_TEST flag and the depth write mask before changing them, so
			// both can be put back after the draw. The draw itself uses GL_LEQUAL with depth
			// writes on.
			if (isEnableDepthTest()) {
				cullEnabled = Gdx.gl20.glIsEnabled(GL20.GL_DEPTH_TEST);
				Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
				Gdx.gl20.glDepthFunc(GL20.GL_LEQUAL);

				// The write mask comes back in byte 0 of a direct buffer, which the GL binding
				// needs for native memory.
				bufferCull = ByteBuffer.allocateDirect(16);
				bufferCull.position(0);
				Gdx.gl.glGetBooleanv(GL20.GL_DEPTH_WRITEMASK, bufferCull);
				Gdx.gl20.glDepthMask(true);
			}

			if (mShaderProgram != null) {
				spriteBatch.setShader(mShaderProgram);

				// Uploads u_angle right after this shader is set on the batch.
				setupCustomMatrices();
			}

			int srcBlend = spriteBatch.getBlendSrcFunc();
			int dstBlend = spriteBatch.getBlendDstFunc();

			// The sprite's blend pair is applied only when it differs from the batch's. The
			// batch's own pair is restored right after drawing.
			boolean blendFuncApplied = mBlendSrcFunc != srcBlend || mBlendDstFunc != dstBlend;

			if (blendFuncApplied) {
				spriteBatch.setBlendFunction(mBlendSrcFunc, mBlendDstFunc);
			}

			// Sends the first 24 floats of mVertices with the model-view matrix from UIGLMatrix.
			spriteBatch.draw(mTexture, mVertices, 0, 24, UIGLMatrix.glGetModelViewMatrix());

			if (blendFuncApplied) {
				spriteBatch.setBlendFunction(srcBlend, dstBlend);
			}

			if (isEnableDepthTest()) {
				// Flushing renders the queued quad under the depth settings above before they are
				// restored.
				spriteBatch.flush();

				if (!cullEnabled) {
					Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
				}

				// restore the depth write mask if it was off before
				if (bufferCull != null && bufferCull.get(0) == 0) {
					Gdx.gl.glDepthMask(false);
				}
			}

			if (mShaderProgram != null) {
				// Leaves the batch with no custom shader, not the one it had before.
				spriteBatch.setShader(null);
			}
		}
	}

	public void setPercentage(float percentage) {
		// Clamps the value, so 2 becomes 1 and -1 becomes 0. NaN fails both tests and is stored as
		// is.
		if (percentage > 1f) {
			percentage = 1f;
		} else if (percentage < 0f) {
			percentage = 0f;
		}

		mPercentage = percentage;
	}

	@Override
	protected void setupCustomMatrices() {
		// Converts the fraction to degrees: 0.25 gives 90 and 1 gives 360.
		mShaderProgram.setUniformf("u_angle", mPercentage * 360);
	}
}
