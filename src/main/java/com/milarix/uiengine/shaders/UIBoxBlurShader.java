/*
 * Builds a new box blur shader program from the BoxBlur vertex and fragment sources on each call,
 * and the caller owns the program.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 盒式模糊效果
 */
public final class UIBoxBlurShader implements UIShader {

	@Override
	public ShaderProgram getShader() {
		ShaderProgram shader = null;
		
		shader = new ShaderProgram(
				UIShaderGetString.getShaderString("BoxBlur_vert"),
				UIShaderGetString.getShaderString("BoxBlur_frag"));
				
		// A compile failure throws with the GL log rather than returning an unusable program.
		if (!shader.isCompiled()) {
			throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
		}
	
		return shader;
	}
}
