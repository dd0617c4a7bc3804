/*
 * Compiles Toon_frag with the TextureSamplingG3x3_vert vertex source, loaded by name, into a new
 * shader program.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIToonShader implements UIShader
{
	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(
			UIShaderGetString.getShaderString("TextureSamplingG3x3_vert"),
			UIShaderGetString.getShaderString("Toon_frag"));
		// A failed compile throws with the GL info log attached.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
