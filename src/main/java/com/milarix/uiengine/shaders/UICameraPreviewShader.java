/*
 * Creates a fresh camera preview program on each call from the CameraPreview vertex and fragment
 * sources, and the caller owns the result.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 相机预览
 */
public final class UICameraPreviewShader implements UIShader {

	@Override
	public ShaderProgram getShader() {
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("CameraPreview_vert"),
				UIShaderGetString.getShaderString("CameraPreview_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
	}
}
