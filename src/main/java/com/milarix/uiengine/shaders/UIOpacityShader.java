/*
 * Builds a program from the NoFilter_vert vertex source and the Opacity_frag fragment source, each
 * loaded by name.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIOpacityShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"),
			UIShaderGetString.getShaderString("Opacity_frag"));
		// Throws with the compile log when the driver rejects either stage.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
