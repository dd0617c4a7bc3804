/*
 * Creates a fresh false color program on each call from the NoFilter vertex source and the
 * FalseColor fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 假彩色效果
 */
public final class UIFalseColorShader implements UIShader {


	@Override
	public ShaderProgram getShader() {
		
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("NoFilter_vert"),
				UIShaderGetString.getShaderString("FalseColor_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
				
	}
}
