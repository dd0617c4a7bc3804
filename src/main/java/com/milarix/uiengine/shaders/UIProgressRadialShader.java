/*
 * Compiles the Progress_vert and Progress_frag sources, loaded by name, into a new program; the
 * vertex stage matches UIProgressBarShader's.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIProgressRadialShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("Progress_vert"),
			UIShaderGetString.getShaderString("Progress_frag"));
		// Throws with the driver's log when compilation fails.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
