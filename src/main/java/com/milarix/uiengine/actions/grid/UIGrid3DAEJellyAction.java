/*
 * Bends a grid sideways into a half sine wave: each vertex moves along x by an amount that depends
 * on its height between the bottom-left and top-right corners. Vertices at those two heights stay
 * put and the middle height moves furthest. Each update first reads the two corner vertices to get
 * the vertical span, then writes every displaced vertex, and only then calls the base update.
 * Amplitude times amplitude rate sets the size of the offset. When an interpolator is set, it
 * replaces the rate on every update, so a rate passed to setAmplitudeRate lasts only until the
 * next frame.
 */
package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionAmpable;
import com.milarix.uiengine.actions.base.UIActionGrid3D;
import com.milarix.uiengine.interpolator.UIInterpolator;

public class UIGrid3DAEJellyAction extends UIActionGrid3D implements UIActionAmpable {
    protected float mAmplitude;
    protected float mAmplitudeRate;
    private UIInterpolator interpolator;

    public static UIGrid3DAEJellyAction obtain(final float duration, final int gridNumX, final int gridNumY,
            final float amplitude, final UIInterpolator interpolator) {
        final UIGrid3DAEJellyAction action = obtain(UIGrid3DAEJellyAction.class);
        action.initWithDuration(duration, gridNumX, gridNumY, amplitude, interpolator);
        return action;
    }

    @Override
    public UIAction clone() {
        // The copy shares the same interpolator reference rather than a new one.
        return obtain(mDuration, mGridNumX, mGridNumY, mAmplitude, interpolator);
    }

    /**
     * Return the amplitude.
     */
    public final float getAmplitude() {
        return mAmplitude;
    }

    @Override
    public float getAmplitudeRate() {
        return mAmplitudeRate;
    }

    protected boolean initWithDuration(float duration, int gridNumX, int gridNumY, float amplitude,
            UIInterpolator interpolator) {
        final boolean result;

        if (super.initWithDuration(duration, gridNumX, gridNumY)) {
            mAmplitude = amplitude;
            // The rate starts at 1 so the full amplitude applies until something lowers it.
            mAmplitudeRate = 1.0f;
            this.interpolator = interpolator;

            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Set the amplitude.
     */
    public final void setAmplitude(float amplitude) {
        mAmplitude = amplitude;
    }

    @Override
    public void setAmplitudeRate(float amplitudeRate) {
        this.mAmplitudeRate = amplitudeRate;
    }

    @Override
    public void update(float time) {
        Vector3 legOrigin = new Vector3();
        getOriginalVertex(0, 0, legOrigin);
        Vector3 legEnd = new Vector3();
        getOriginalVertex(mGridNumX, mGridNumY, legEnd);
        if (interpolator != null) {
            mAmplitudeRate = interpolator.getInterpolation(time);
        }

        // Skips the deformation when both corners share a y, since the division below would have a
        // zero denominator.
        if (legEnd.y != legOrigin.y) {
            for (int i = 0; i <= mGridNumX; ++i) {
                for (int j = 0; j <= mGridNumY; ++j) {
                    getOriginalVertex(i, j, sVertexPosition);
                    // For example, with the origin at y 0, the end at y 100, amplitude 10 and rate
                    // 0.5: a vertex at y 50 gives sin(π/2) = 1 and shifts by 5, while vertices at
                    // y 0 or y 100 give sin 0 and do not move.
                    sVertexPosition.x = (float) (sVertexPosition.x + Math.sin(Math.PI
                            * (sVertexPosition.y - legOrigin.y) / (legEnd.y - legOrigin.y))
                            * mAmplitude * mAmplitudeRate);
                    setVertex(i, j, sVertexPosition);
                }
            }
        }
        super.update(time);
    }

}
