/*
 * Compiles the NoFilter_vert vertex source together with the fragment source looked up under the
 * name NoFilter_freg.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UINoFilterShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"),
			UIShaderGetString.getShaderString("NoFilter_freg"));
		// Throws with the GL log when compilation fails, so callers do not receive a program that
		// failed to build.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
