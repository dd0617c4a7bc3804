/*
 * Defines inline GLSL for untextured geometry coloured per vertex: the vertex stage transforms
 * a_position by u_projTrans and forwards a_color, which the fragment stage writes unchanged.
 * UIShaderCache compiles it once through createShader.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIShaderPositionColor
{
	public static final String VERTEX_SHADER =
		"attribute vec4 a_position;\n" + "attribute vec4 a_color;\n"
			+ "uniform mat4 u_projTrans;\n" + "varying vec4 v_color;\n"
			+ "\n" + "void main()\n" + "{\n" + "   v_color = a_color;\n"
			+ "   gl_Position =  u_projTrans * a_position;\n" + "}\n";
	/**
	 * On ES the guard supplies the default float precision fragment shaders require; on desktop GL
	 * LOWP expands to nothing.
	 */
	public static final String FRAGMENT_SHADER =
		"#ifdef GL_ES\n" + "#define LOWP lowp\n"
			+ "precision mediump float;\n" + "#else\n" + "#define LOWP \n"
			+ "#endif\n" + "varying LOWP vec4 v_color;\n" + "void main()\n"
			+ "{\n" + "  gl_FragColor = v_color;\n" + "}";

	static ShaderProgram createShader ()
	{
		ShaderProgram shaderProgram = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		if (!shaderProgram.isCompiled())
		{
			throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
		}
		return shaderProgram;
	}

}
