/*
 * Compiles NonMaximumSuppression_frag with the Three_x_three_TextureSampling_vert vertex source
 * into a fresh program on every call.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UINonMaximumSuppressionShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(
			UIShaderGetString.getShaderString("Three_x_three_TextureSampling_vert"),
			UIShaderGetString.getShaderString("NonMaximumSuppression_frag"));
		// Compilation failure throws UIRuntimeException whose message includes the shader log,
		// instead of returning the unusable program.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}


}
