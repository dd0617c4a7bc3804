/*
 * Builds a new program from NoFilter_vert and Monochrome_frag; UIShaderUtil.getShaderProgram can
 * cache it per class.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class  UIMonochromeShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"),
			UIShaderGetString.getShaderString("Monochrome_frag"));
		// An unsuccessful compile or link is reported by throwing, with the log attached.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
