/*
 * Creates a fresh emboss program on each call from the generic three-by-three texture sampling
 * vertex source and the three-by-three convolution fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 浮雕效果
 */
public final class UIEmbossShader implements UIShader {


	@Override
	public ShaderProgram getShader() {
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("Three_x_three_TextureSampling_vert"),
				UIShaderGetString.getShaderString("Three_x_three_Convolution_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
	}

}
