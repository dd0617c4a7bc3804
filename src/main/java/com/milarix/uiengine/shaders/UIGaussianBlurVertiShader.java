/*
 * Creates a fresh vertical Gaussian blur program on each call, pairing the gaussianBlur vertex
 * source with the vertical linear fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 高斯线性模糊-垂直
 */
public final class UIGaussianBlurVertiShader implements UIShader {


	@Override
	public ShaderProgram getShader() {
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("gaussianBlur_vert"),
				UIShaderGetString.getShaderString("gaussian_linear_verti_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;

	}
}
