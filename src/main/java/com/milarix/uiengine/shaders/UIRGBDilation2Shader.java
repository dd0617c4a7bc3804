/*
 * Compiles RGBDilation_vert with RGBDilation_frag; since UIShaderUtil caches by class name, this
 * class gets its own cached program apart from UIRGBDilation1Shader.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIRGBDilation2Shader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("RGBDilation_vert"),
			UIShaderGetString.getShaderString("RGBDilation_frag"));
		// Throws with the compile log on failure.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
