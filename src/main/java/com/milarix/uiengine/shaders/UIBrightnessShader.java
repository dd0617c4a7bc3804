/*
 * Creates a fresh brightness program on each call, pairing the NoFilter vertex source with the
 * Brightness fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 亮度设置
 */
public final class UIBrightnessShader implements UIShader {
	
	@Override
	public ShaderProgram getShader() {
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("NoFilter_vert"),
				UIShaderGetString.getShaderString("Brightness_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}

		return shader;
	}

}
