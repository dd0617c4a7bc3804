/*
 * Compiles Three_x_three_Convolution_frag together with the Three_x_three_TextureSampling_vert
 * vertex source into a new program per call.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIThree_x_three_ConvolutionShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("Three_x_three_TextureSampling_vert"),
			UIShaderGetString.getShaderString("Three_x_three_Convolution_frag"));
		// Throws UIRuntimeException with the compiler log if either stage fails, instead of
		// returning the program.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
