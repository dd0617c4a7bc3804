/*
 * Defines inline GLSL that draws a texture tinted by one uniform colour: the vertex stage
 * transforms a_position by u_projTrans and forwards a_texCoord0, and the fragment stage multiplies
 * the sampled texel by u_passColor.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIShaderPositionTexturePassColor implements UIShader {
    public static final String VERTEX_SHADER = "attribute vec4 a_position;\n" 
        + "attribute vec2 a_texCoord0;\n"
        + "uniform mat4 u_projTrans;\n" 
        + "varying vec2 v_texCoords;\n"
        + "\n" 
        + "void main()\n" 
        + "{\n" 
        + "   v_texCoords = a_texCoord0;\n"
        + "   gl_Position =  u_projTrans * a_position;\n" 
        + "}\n";
    /**
     * The tint is component-wise, so u_passColor (1,1,1,1) leaves texels unchanged and (1,1,1,0.5)
     * halves their alpha.
     */
    public static final String FRAGMENT_SHADER = "#ifdef GL_ES\n" 
        + "#define LOWP lowp\n"
        + "precision mediump float;\n" 
        + "#else\n" 
        + "#define LOWP \n" 
        + "#endif\n"
        + "varying vec2 v_texCoords;\n" 
        + "uniform sampler2D u_texture;\n"
        + "uniform vec4 u_passColor;\n"
        + "void main()\n" 
        + "{\n"
        + "  gl_FragColor = u_passColor * texture2D(u_texture, v_texCoords);\n" 
        + "}";

    /**
     * Compiles anew on each call; UIShaderUtil.getShaderProgram keeps one per class.
     */
    @Override
    public ShaderProgram getShader() {
        ShaderProgram shaderProgram = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (!shaderProgram.isCompiled()) {
            throw new UIRuntimeException("Couldn't compile shader: " + shaderProgram.getLog());
        }
        return shaderProgram;
    }

}
