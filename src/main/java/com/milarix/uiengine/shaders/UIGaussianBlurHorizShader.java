/*
 * Creates a fresh horizontal Gaussian blur program on each call, pairing the gaussianBlur vertex
 * source with the horizontal linear fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 高斯线性模糊-水平
 */
public final class UIGaussianBlurHorizShader implements UIShader {

	@Override
	public ShaderProgram getShader() {
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("gaussianBlur_vert"),
				UIShaderGetString.getShaderString("gaussian_linear_horiz_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
	}

}
