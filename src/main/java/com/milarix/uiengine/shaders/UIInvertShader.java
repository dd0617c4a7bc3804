/*
 * Compiles a shader program from the shared NoFilter_vert vertex source and the Invert_frag
 * fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIInvertShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"),
			UIShaderGetString.getShaderString("Invert_frag"));
		// A failed compile throws with the GL info log instead of returning an unusable program.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
