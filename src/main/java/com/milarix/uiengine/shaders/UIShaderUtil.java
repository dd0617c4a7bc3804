/*
 * Compiles raw GLSL pairs, or fetches a UIShader's program from the shared UIShaderCache,
 * compiling it only on the first request.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIShaderUtil
{
	public static ShaderProgram getShader (String vertexShader, String fragmentShader)
	{
		ShaderProgram shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

	public static ShaderProgram getShaderProgram (UIShader shader)
	{
		// The key is the fully qualified class name, so instances of one class share a program
		// while distinct classes get separate entries even with identical sources.
		String className = shader.getClass().getName();
		ShaderProgram shaderProgram = UIShaderCache.getInstance().getShaderPorgram(className);
		if (shaderProgram == null)
		{
			shaderProgram = shader.getShader();
			UIShaderCache.getInstance().addShaderProgram(shaderProgram, className);
		}
		return shaderProgram;
	}
}
