/*
 * Builds a program from the Three_x_three_TextureSampling_vert vertex source and Sketch_frag,
 * compiling afresh on each call.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UISketchShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(
			UIShaderGetString.getShaderString("Three_x_three_TextureSampling_vert"),
			UIShaderGetString.getShaderString("Sketch_frag"));
		// A rejected compile raises UIRuntimeException containing the shader info log.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
