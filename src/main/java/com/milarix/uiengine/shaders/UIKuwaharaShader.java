/*
 * Pairs the NoFilter_vert vertex source with Kuwahara_frag and compiles them into a new program on
 * each call.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIKuwaharaShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"),
			UIShaderGetString.getShaderString("Kuwahara_frag"));
		// Compile errors surface as UIRuntimeException carrying the program's log.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
