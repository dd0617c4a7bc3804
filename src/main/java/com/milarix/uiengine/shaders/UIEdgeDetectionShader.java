/*
 * Creates a fresh edge detection program on each call from the EdgeDetection vertex and fragment
 * sources, the vertex source the channel-specific variants share.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 边缘检测
 */
public final class UIEdgeDetectionShader implements UIShader {


	@Override
	public ShaderProgram getShader() {
		
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("EdgeDetection_vert"),
				UIShaderGetString.getShaderString("EdgeDetection_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
	}
}
