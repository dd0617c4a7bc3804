/*
 * Compiles SphereRefraction_frag with the shared NoFilter_vert vertex source, both loaded by name
 * through UIShaderGetString.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UISphereRefractionShader implements UIShader
{

	@Override
	public ShaderProgram getShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"), 
			UIShaderGetString.getShaderString("SphereRefraction_frag"));
		// Throws with the program log when the driver fails to compile either stage.
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: "
				+ shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
