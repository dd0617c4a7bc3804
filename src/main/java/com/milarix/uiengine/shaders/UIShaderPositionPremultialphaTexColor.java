package com.milarix.uiengine.shaders;

/**
 * Fragment shader for textures with premultiplied alpha: the vertex color's alpha scales all
 * four channels of the texel.
 */
public final class UIShaderPositionPremultialphaTexColor
{
	public static final String FRAGMENT_SHADER = "#ifdef GL_ES\n"
		+ "#define LOWP lowp\n"
		+ "precision mediump float;\n"
		+ "#else\n"
		+ "#define LOWP \n"
		+ "#endif\n"
		+ "varying LOWP vec4 v_color;\n"
		+ "varying vec2 v_texCoords;\n"
		+ "uniform sampler2D u_texture;\n"
		+ "void main()\n"
		+ "{\n"
		+ "  vec4 texel = texture2D(u_texture, v_texCoords);\n"
		+ "  gl_FragColor = vec4(texel.rgb * v_color.rgb, texel.a) * v_color.a;\n"
		+ "}";
}
