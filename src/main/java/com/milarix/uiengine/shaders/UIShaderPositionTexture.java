package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Draws the texture as it is, with no vertex color.
 */
public final class UIShaderPositionTexture
{
	public static final String VERTEX_SHADER =
		"attribute vec4 a_position;\n" + "attribute vec2 a_texCoord0;\n"
			+ "uniform mat4 u_projTrans;\n" + "varying vec2 v_texCoords;\n"
			+ "\n" + "void main()\n" + "{\n" + "   v_texCoords = a_texCoord0;\n"
			+ "   gl_Position =  u_projTrans * a_position;\n" + "}\n";
	public static final String FRAGMENT_SHADER =
		"#ifdef GL_ES\n" + "precision mediump float;\n" + "#endif\n"
			+ "varying vec2 v_texCoords;\n" + "uniform sampler2D u_texture;\n"
			+ "void main()\n" + "{\n"
			+ "  gl_FragColor = texture2D(u_texture, v_texCoords);\n" + "}";

	/**
	 * This is package-private and is used by UIShaderCache to build its POSITION_TEXTURE program.
	 */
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
