/*
 * Creates a fresh dilation program on each call from the Dilation vertex and fragment sources, the
 * same pair UIDilation2Shader uses.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 膨胀
 */
public final class UIDilation1Shader implements UIShader {


	@Override
	public ShaderProgram getShader() {
		
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("Dilation_vert"),
				UIShaderGetString.getShaderString("Dilation_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}

		return shader;
	}

}
