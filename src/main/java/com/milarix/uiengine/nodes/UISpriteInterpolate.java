/*
 * Draws a sprite quad whose shader mixes the sprite's own texture with a second destination
 * texture by an interpolation factor. doRender binds the two textures to units 0 and 1, passes the
 * factor as a uniform, uploads the quad vertices and draws them with the sprite's blend functions.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.shaders.UIInterpolateShader;
import com.milarix.uiengine.shaders.UIShaderUtil;

public class UISpriteInterpolate extends UISpriteOrth{

	/**
	 * Mix factor passed to the shader, kept between 0 and 1 by setInterpolate.
	 */
	protected float				mInterpolate		= 0.0f;
	protected Texture 				mTextureSrc	= null;			//自身材质
	protected Texture 				mTextureDst	= null;			//融合目标

	// ~ Constructors
	// ----------------------------------------------------------------------------------------
	public UISpriteInterpolate(Texture txDst) {
		super(txDst);
	}

	public UISpriteInterpolate(Texture texture, boolean lockSize) {
		super(texture,lockSize);
	}

	public UISpriteInterpolate(UINode copySprite, boolean bound) {
		super(copySprite, bound);
	}

	// ~ Methods
	// ----------------------------------------------------------------------------------------
	// Overrides

	@Override
	public void doRender() {
		/**
		 *  绑定Shader和材质变量
		 */
		fboProgram[0].begin();
		// The destination texture must be set before rendering; it is sampled from texture unit 1,
		// while the sprite's own texture uses unit 0.
		getTextureDst().bind(1);
		fboProgram[0].setUniformi("u_textureDst", 1);
		getTexture().bind(0);
		fboProgram[0].setUniformi("u_textureSrc", 0);
		fboProgram[0].setUniformf("u_interpolate", mInterpolate);
		
		//通知opengl顶点缓冲数据发生变化，更新
		OrthMesh.setVertices(SpriteOrthQuad);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(mBlendSrcFunc, mBlendDstFunc);
		// Six vertices draw the quad as two triangles.
		OrthMesh.render(fboProgram[0], GL20.GL_TRIANGLES, 0,
				6);
		fboProgram[0].end();
	}
	
	public float getInterpolate() {
		return mInterpolate;
	}

	@Override
	public ShaderProgram getShaderProgram() {
		// A new UIInterpolateShader is passed to UIShaderUtil on each call.
		return UIShaderUtil.getShaderProgram(new UIInterpolateShader());
	}

	public Texture getTextureDst() {
		return mTextureDst;
	}
	
	public void setInterpolate(float newInterpolate) {
		// Values outside the range are clamped, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
		if(newInterpolate>1.0f){
			newInterpolate = 1.0f;
		} else if(newInterpolate<0.0f){
			newInterpolate = 0.0f;
		}
		this.mInterpolate = newInterpolate;
	}


	public void setTextureDst(Texture textureDst) {
		this.mTextureDst = textureDst;
	}
}
