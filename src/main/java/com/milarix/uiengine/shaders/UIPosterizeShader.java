/*
 * Builds a program from NoFilter_vert and Posterize_frag; repeated calls compile again, so reuse
 * goes through UIShaderUtil's cache.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIPosterizeShader implements UIShader
{
	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"),
			UIShaderGetString.getShaderString("Posterize_frag"));
		// Throws with the compile log on failure instead of returning the program.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}
}
