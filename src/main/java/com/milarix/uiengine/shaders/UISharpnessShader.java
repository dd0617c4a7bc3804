/*
 * Compiles the Sharpness_vert and Sharpness_frag sources, a dedicated vertex stage rather than the
 * shared NoFilter_vert, into a new program.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UISharpnessShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("Sharpness_vert"),
			UIShaderGetString.getShaderString("Sharpness_frag"));
		// Throws with the compile log instead of returning the program.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
