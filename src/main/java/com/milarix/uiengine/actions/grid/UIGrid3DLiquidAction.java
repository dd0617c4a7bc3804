/*
 * Makes a grid wobble like liquid by shifting every interior vertex in both x and y with a sine of
 * elapsed progress. The offset is scaled by amplitude times amplitude rate, and mWaves sets how
 * many full cycles happen as time runs from 0 to 1. The border rows and columns are never written,
 * so the grid's outline stays fixed.
 */
package com.milarix.uiengine.actions.grid;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionAmpable;
import com.milarix.uiengine.actions.base.UIActionGrid3D;

public class UIGrid3DLiquidAction extends UIActionGrid3D implements UIActionAmpable {
	protected int mWaves;
	protected float mAmplitude;
	protected float mAmplitudeRate;

	public static UIGrid3DLiquidAction obtain(final float duration, final int gridNumX, final int gridNumY, 
			final int waves, final float amplitude) {
		final UIGrid3DLiquidAction action = obtain(UIGrid3DLiquidAction.class);
        action.initWithDuration(duration, gridNumX, gridNumY, waves, amplitude);
        
		return action;
	}
	
	@Override
	public UIAction clone() {
		return obtain(mDuration, mGridNumX, mGridNumY, mWaves, mAmplitude);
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

	protected boolean initWithDuration(float duration, int gridNumX, int gridNumY, int waves, float amplitude) {
		final boolean result;
		
		if (super.initWithDuration(duration, gridNumX, gridNumY)) {
			mWaves = waves;
			mAmplitude = amplitude;
			// Starts at full strength. UIActionAmpable callers can scale the rate later through
			// setAmplitudeRate.
			mAmplitudeRate = 1.0f;
			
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
		// change the vertices position
		// each vertex calculate itself.
		for (int i = 1; i < mGridNumX; ++i) {
			for (int j = 1; j < mGridNumY; ++j) {
				getOriginalVertex(i, j, sVertexPosition);
				// The phase is time·2π·mWaves plus 0.01 times the coordinate, so neighbouring
				// vertices are slightly out of step. With mWaves 2 and time 0.25, the time part is
				// π, half of the second cycle.
				sVertexPosition.x = (float) (sVertexPosition.x + Math.sin(time
						* Math.PI * mWaves * 2 + sVertexPosition.x
						* 0.01f) * mAmplitude * mAmplitudeRate);
				sVertexPosition.y = (float) (sVertexPosition.y + Math.sin(time
						* Math.PI * mWaves * 2 + sVertexPosition.y
						* 0.01f) * mAmplitude * mAmplitudeRate);
				setVertex(i, j, sVertexPosition);
			}
		}
		
		super.update(time);
	}
}
