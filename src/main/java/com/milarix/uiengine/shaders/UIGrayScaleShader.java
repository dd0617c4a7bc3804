/*
 * Creates a fresh grayscale program on each call from the NoFilter vertex source and the GrayScale
 * fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 灰度计算
 */
public final class UIGrayScaleShader implements UIShader {
	
	@Override
	public ShaderProgram getShader() {
		
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("NoFilter_vert"),
				UIShaderGetString.getShaderString("GrayScale_frag"));
		
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
	}
}
