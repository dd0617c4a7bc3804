/*
 * Supplies a compiled ShaderProgram; UIShaderUtil caches each implementing class's result by class
 * name.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public interface UIShader
{

	public ShaderProgram getShader ();
}
