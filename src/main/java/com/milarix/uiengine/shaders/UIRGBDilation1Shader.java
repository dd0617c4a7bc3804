/*
 * Builds a program from the RGBDilation_vert and RGBDilation_frag sources, the same pair
 * UIRGBDilation2Shader loads.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIRGBDilation1Shader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("RGBDilation_vert"),
			UIShaderGetString.getShaderString("RGBDilation_frag"));
		// Compile failure throws with the shader log instead of returning the program.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
