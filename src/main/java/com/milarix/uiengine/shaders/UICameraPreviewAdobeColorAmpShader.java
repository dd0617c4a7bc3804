/*
 * Creates a fresh camera preview AdobeColorAmp program on each call, using its own matching vertex
 * and fragment sources; the returned program belongs to the caller.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 相机预览 AdobeColorAmp 效果
 */
public final class UICameraPreviewAdobeColorAmpShader implements UIShader {

	@Override
	public ShaderProgram getShader() {
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("CameraPreviewAdobeColorAmp_vert"),
				UIShaderGetString.getShaderString("CameraPreviewAdobeColorAmp_frag"));
				
		// If compilation fails, a UIRuntimeException is thrown that carries the shader log.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
	}
}
