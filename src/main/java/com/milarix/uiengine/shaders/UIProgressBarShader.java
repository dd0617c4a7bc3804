/*
 * Compiles ProgressBar_frag with the Progress_vert vertex source, which it shares with
 * UIProgressRadialShader.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIProgressBarShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("Progress_vert"),
			UIShaderGetString.getShaderString("ProgressBar_frag"));
		// A failed compile throws UIRuntimeException with the program log rather than returning
		// it.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
