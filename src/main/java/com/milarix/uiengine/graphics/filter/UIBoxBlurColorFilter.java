package com.milarix.uiengine.graphics.filter;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.graphics.UIColorFilter;

/**
 * 盒式模糊滤镜
 *
 */
public class UIBoxBlurColorFilter extends UIColorFilter {
    private int radius;
    private int iterations;

    public UIBoxBlurColorFilter(int r, int iterations) {
        radius = r;
        this.iterations = iterations;
    }

    private static native void nativeApplyBoxBlurColorFilter(long nativeData, int radius, int iterations);

    @Override
    public void apply(Pixmap pixmap) {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            nativeApplyBoxBlurColorFilter(pixmap.j().h(), radius, iterations);
        }
    }
}
