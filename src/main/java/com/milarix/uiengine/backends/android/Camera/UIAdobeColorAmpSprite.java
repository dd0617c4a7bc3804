/*
 * Draws a sprite through a vignette-style color shader, uploading the region center, an inverse
 * radius, two radius ratios, a base color, an alpha and the texture aspect ratio as uniforms on
 * every draw. setTextureCoords recomputes center and radius, and setupCustomMatrices uploads under
 * the same lock, so a draw never mixes a center and radius from different regions.
 */
package com.milarix.uiengine.backends.android.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.shaders.UICameraPreviewAdobeColorAmpShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

/**
 * 渐晕特效
 */
public class UIAdobeColorAmpSprite extends UISprite {
	private float outSideRadiusRatio;
	private float inSideRadiusRatio;
	private Vector2 center = new Vector2();
	private Vector2 catchCenter = new Vector2();
	private Vector3 oriColor = new Vector3();
	private float alpha = 0;
	private float invRadius = 0;
	private float whRatio = 0;
	private Object lock = new Object();
	
	public UIAdobeColorAmpSprite(float outRatio, float inRatio) {
		alpha = 0;
		
		setShaderProgram(UIShaderUtil.getShaderProgram(new UICameraPreviewAdobeColorAmpShader()));
		this.outSideRadiusRatio = outRatio;
		this.inSideRadiusRatio = inRatio;
	}
	
	private void updateCenterAndRadius() {
		// lock is null only while the superclass constructor runs, before this class's field
		// initializers, so a setTextureCoords call made then is skipped instead of failing on the
		// still-null vectors.
		if (null != lock) {
			synchronized(lock) {
				this.center.set((mU + mU2) / 2.0f, (mV + mV2) / 2.0f);
				this.catchCenter.set(this.center);
				// E.g. u 0 and u2 1 give a center x of 0.5 and invRadius 2, the inverse of the
				// half-width 0.5.
				this.invRadius = 2.0f / Math.abs(mU - mU2);
			}
		}
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	public void setOricolor(Color color) {
		this.oriColor.set(color.r, color.g, color.b);
	}
	
	@Override
	public void setTextureCoords(float u, float v, float u2, float v2) {
		super.setTextureCoords(u, v, u2, v2);
		updateCenterAndRadius();
	}
	
	@Override
	public void setTextureCoords (int u, int v, int u2, int v2) {
		super.setTextureCoords(u, v, u2, v2);
		updateCenterAndRadius();
	}

	protected void setupCustomMatrices() {
		super.setupCustomMatrices();
		
		if (null != lock) {
			synchronized(lock)
			{
				mShaderProgram.setUniformf("u_outSideRadiuRatio", this.outSideRadiusRatio);
				mShaderProgram.setUniformf("u_inSideRadiuRatio", this.inSideRadiusRatio);
				mShaderProgram.setUniformf("u_oricolor", this.oriColor);
				mShaderProgram.setUniformf("u_alpha", this.alpha);
				mShaderProgram.setUniformf("u_center", this.center);
				mShaderProgram.setUniformf("u_centerCatch", this.catchCenter);
				mShaderProgram.setUniformf("u_invradius", this.invRadius);
				if (null != mTexture) {
					// E.g. a 720x1280 texture gives 1280/720 ≈ 1.78; without a texture the
					// previous value is sent.
					whRatio = (float) mTexture.getHeight() / mTexture.getWidth();
				}
				mShaderProgram.setUniformf("u_whratio", this.whRatio);
			}
		}
	}
	
}
