/*
 * Lifts vertices inside a circle around mPosition along z with a sine wave whose phase advances
 * with progress and with distance inward from the rim. The lift is weighted by the square of how
 * far inside the circle a vertex lies, so the centre moves most and the rim not at all. Every
 * vertex is rebuilt from its original position on each update, so earlier lifts never accumulate.
 * Amplitude times amplitude rate scales the height.
 */
package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionAmpable;
import com.milarix.uiengine.actions.base.UIActionGrid3D;

public class UIGrid3DRippleAction extends UIActionGrid3D implements UIActionAmpable {
	/**
	 * Ripple centre, compared directly against vertex x and y.
	 */
	protected final Vector2 mPosition = new Vector2();
	protected float mRadius;
	protected int mWaves;
	protected float mAmplitude;
	protected float mAmplitudeRate;

	/**
	 * Scratch vector reused for every distance measurement, so the per-vertex loop allocates
	 * nothing.
	 */
	protected final Vector2 mDistance = new Vector2();

	public static UIGrid3DRippleAction obtain(final float duration, final int gridx, final int gridy, 
			final float x, final float y, final float r, final int wav, final float amp) {
		final UIGrid3DRippleAction action = obtain(UIGrid3DRippleAction.class);
        action.initWithDuration(duration, gridx, gridy, x, y, r, wav, amp);
        
		return action;
	}
	
	@Override
	public UIAction clone() {
		return obtain(mDuration, mGridNumX, mGridNumY, mPosition.x, mPosition.y, mRadius, mWaves, mAmplitude);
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
	};

	/**
	 * Return the position.
	 */
	public final Vector2 getPosition() {
		// Returns the live vector, so changing it moves the ripple centre for later updates.
		return mPosition;
	}

	public final void getPosition(Vector2 position) {
		position.set(mPosition);
	}

	protected boolean initWithDuration(float duration, int gridX, int gridY, float x, float y, float r, int wav,
			float amp) {
		final boolean result;
		
		if (super.initWithDuration(duration, gridX, gridY)) {
			mPosition.set(x, y);
			mRadius = r;
			mWaves = wav;
			mAmplitude = amp;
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

	public void setPosition(float x, float y) {
		mPosition.set(x, y);
	}

	public void setPosition(Vector2 position) {
		mPosition.set(position);
	}

	@Override
	public void update(final float dt) {
		for (int i = 0; i < (mGridNumX + 1); ++i) {
			for (int j = 0; j < (mGridNumY + 1); ++j) {
				final Vector3 v = sVertexPosition;
				getOriginalVertex(i, j, v);

				final float distance = mDistance.set(mPosition).sub(v.x, v.y).len();

				if (distance < mRadius) {
					final float diff = (mRadius) - distance;
					// For example, with radius 100 and distance 50: diff is 50 and the weight is
					// 0.25. At the centre the weight is 1, and at the rim it is 0.
					final float powEffectRate = (float) Math.pow(diff / mRadius, 2);
					// The diff·0.1 term shifts phase with distance, producing rings rather than
					// one uniform bob.
					v.z += powEffectRate * (Math.sin(dt * Math.PI * mWaves * 2 + diff * 0.1f) * mAmplitude * mAmplitudeRate);
				}

				// Vertices outside the radius are still written back, which resets them to their
				// original position.
				setVertex(i, j, v);
			}
		}
	}
}
