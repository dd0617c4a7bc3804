/*
 * Creates a fresh green-channel edge detection program on each call, pairing the shared
 * EdgeDetection vertex source with the EdgeDetectionGreen fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 绿色通道边缘检测
 */
public final class UIEdgeDetectionGreenShader implements UIShader {


	@Override
	public ShaderProgram getShader() {
		
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("EdgeDetection_vert"),
				UIShaderGetString.getShaderString("EdgeDetectionGreen_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
	}

}
