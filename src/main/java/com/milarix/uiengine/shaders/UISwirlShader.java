/*
 * Creates a shader program from NoFilter_vert and Swirl_frag, returning a new instance each time
 * it is asked.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UISwirlShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"), 
			UIShaderGetString.getShaderString("Swirl_frag"));
		// Compile failure throws, embedding the log, rather than returning an unusable program.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: "
				+ shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
