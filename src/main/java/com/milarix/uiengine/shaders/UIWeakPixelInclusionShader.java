/*
 * Compiles WeakPixelInclusion_frag against the Three_x_three_TextureSampling_vert vertex source,
 * producing a fresh program on every call.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIWeakPixelInclusionShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("Three_x_three_TextureSampling_vert"), 
			UIShaderGetString.getShaderString("WeakPixelInclusion_frag"));
		// Compile errors throw UIRuntimeException carrying the program's log rather than returning
		// it.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
