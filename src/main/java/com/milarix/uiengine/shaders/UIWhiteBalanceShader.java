/*
 * Builds a fresh ShaderProgram on each getShader call from the named pass-through vertex source
 * and the white-balance fragment source.
 */
package com.milarix.uiengine.shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Applies the white balance filter.
 */
public final class UIWhiteBalanceShader implements UIShader{
    @Override
    public ShaderProgram getShader() {
        ShaderProgram shader = new ShaderProgram(UIShaderGetString.getShaderString("NoFilter_vert"), UIShaderGetString.getShaderString("WhiteBalance_frag"));
        // A failed compile throws with the driver log instead of returning an unusable program.
        if (!shader.isCompiled()) throw new UIRuntimeException("Couldn't compile shader: " + shader.getLog());
        return shader;
    }

}
