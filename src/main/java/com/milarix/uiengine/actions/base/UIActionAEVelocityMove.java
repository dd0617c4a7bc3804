/*
 * Moves a node over the action's duration from a start position by a given offset, with each axis
 * eased by its own interpolator. obtain takes a pooled instance; initWithDuration stores a copy of
 * the start and keeps the offset vector as mPercentage. start requires a non-null target. Each
 * update sets the position to the start plus the offset times the interpolated fraction, then
 * calls the superclass update.
 */
package com.milarix.uiengine.actions.base;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Velocity move action.
 *
 */
public class UIActionAEVelocityMove extends UIActionInterval {
	// initial state values
	protected Vector3 mFromValue;
	
	// aimed interpolators
	protected UIInterpolator mInterpolatorX;
	protected UIInterpolator mInterpolatorY;
	protected UIInterpolator mInterpolatorZ;
	
	// aimed values
	protected Vector3 mPercentage;
	
	public static UIActionAEVelocityMove obtain(float duration, Vector3 fromValue, Vector3 deltaValue,
			UIInterpolator interropatorX, UIInterpolator interropatorY, UIInterpolator interropatorZ) {
		UIActionAEVelocityMove action = UIAction.obtain(UIActionAEVelocityMove.class);
		action.initWithDuration(duration, fromValue, deltaValue, interropatorX, interropatorY, interropatorZ);
		return action;
	}
	
	@Override
	public UIAction clone() {
		return UIActionAEVelocityMove.obtain(mDuration, mFromValue, mPercentage, mInterpolatorX,
				mInterpolatorY, mInterpolatorZ);
	}
	
	protected boolean initWithDuration(float duration, Vector3 fromValue, Vector3 deltaValue,
			UIInterpolator interropatorX, 
			UIInterpolator interropatorY,
			UIInterpolator interropatorZ) {
		if (super.initWithDuration(duration)) {
			mFromValue = new Vector3(fromValue);
			mPercentage = deltaValue;
			
			mInterpolatorX = interropatorX;
			mInterpolatorY = interropatorY;
			mInterpolatorZ = interropatorZ;
			
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public UIAction reverse() {
		// The reverse begins at start plus offset and moves by the negated offset, and cpy leaves
		// the stored vectors unchanged. For start (10,0,0) and offset (30,0,0), the reverse uses
		// start (40,0,0) and offset (-30,0,0).
		return UIActionAEVelocityMove.obtain(mDuration, mFromValue.cpy().add(mPercentage), mPercentage.cpy().scl(-1f),
				mInterpolatorX, mInterpolatorY, mInterpolatorZ);
	}
	
	@Override
	public void start(UINode target) {
		if (null == target) {
			throw new UIRuntimeException("Target must be non-nil.");
		}
		
		super.start(target);
	}

	@Override
	public void update(float percentage) {
		// Axes with a null interpolator keep the coordinate read from the target here.
		Vector3 out = new Vector3();
		mTarget.getPosition(out);

		if (null != mInterpolatorX) {
			out.x = mFromValue.x + mPercentage.x * mInterpolatorX.getInterpolation(percentage);
		}
		if (null != mInterpolatorY) {
			out.y = mFromValue.y + mPercentage.y * mInterpolatorY.getInterpolation(percentage);
		}
		if (null != mInterpolatorZ) {
			out.z = mFromValue.z + mPercentage.z * mInterpolatorZ.getInterpolation(percentage);
		}

		mTarget.setPosition(out);
		
		super.update(percentage);
	}
}
