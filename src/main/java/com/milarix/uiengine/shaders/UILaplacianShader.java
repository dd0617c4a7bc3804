/*
 * Compiles Laplacian_frag against the Three_x_three_TextureSampling_vert vertex source, both
 * resolved by name through UIShaderGetString.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UILaplacianShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(
			UIShaderGetString.getShaderString("Three_x_three_TextureSampling_vert"),
			UIShaderGetString.getShaderString("Laplacian_frag"));
		// Throws with the compiler log rather than returning a program that failed to build.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
