/*
 * Moves a node over the action's duration from one stored position to another, with each axis
 * eased by its own interpolator. obtain takes a pooled instance and calls initWithDuration, which
 * copies both endpoints and works out their difference. start requires a non-null target. Each
 * update call rewrites the target's position as the start plus the difference times the
 * interpolated fraction, then calls the superclass update.
 */
package com.milarix.uiengine.actions.base;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Beizer move action.
 *
 */
public class UIActionAEBezierMoveTo extends UIActionInterval {
	// initial state values
	protected Vector3 mDeltaValue;
	protected Vector3 mFromValue;
	
	// aimed interpolators
	protected UIInterpolator mInterpolatorX;
	protected UIInterpolator mInterpolatorY;
	protected UIInterpolator mInterpolatorZ;
	
	// aimed values
	protected Vector3 mToValue;
	
	public static UIActionAEBezierMoveTo obtain(float duration, Vector3 fromValue, Vector3 toValue,
			UIInterpolator interropatorX, UIInterpolator interropatorY, UIInterpolator interropatorZ) {
		UIActionAEBezierMoveTo action = UIAction.obtain(UIActionAEBezierMoveTo.class);
		action.initWithDuration(duration, fromValue, toValue, interropatorX, interropatorY, interropatorZ);
		return action;
	}
	
	@Override
	public UIAction clone() {
		return UIActionAEBezierMoveTo.obtain(mDuration, mFromValue, mToValue, mInterpolatorX,
				mInterpolatorY, mInterpolatorZ);
	}
	
	protected boolean initWithDuration(float duration, Vector3 fromValue, Vector3 toValue,
			UIInterpolator interropatorX, 
			UIInterpolator interropatorY,
			UIInterpolator interropatorZ) {
		if (super.initWithDuration(duration)) {
			mFromValue = new Vector3(fromValue);
			mToValue = new Vector3(toValue);
			// The difference is computed once here, so update needs one multiply-add per axis;
			// from (0,0,0) to (100,50,0) it is (100,50,0).
			mDeltaValue = new Vector3(toValue.x-fromValue.x, toValue.y-fromValue.y, toValue.z-fromValue.z);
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
		// Swapping the endpoints while keeping the same interpolators gives the reverse path.
		return UIActionAEBezierMoveTo.obtain(mDuration, mToValue, mFromValue, mInterpolatorX,
				mInterpolatorY, mInterpolatorZ);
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
		// Reading the current position first means any axis whose interpolator is null keeps its
		// present coordinate.
		Vector3 out = new Vector3();
		mTarget.getPosition(out);

		if (null != mInterpolatorX) {
			// With the example above and an X interpolator returning 0.5, x becomes 0 + 100 * 0.5
			// = 50.
			out.x = mFromValue.x + mDeltaValue.x * mInterpolatorX.getInterpolation(percentage);
		}
		if (null != mInterpolatorY) {
			out.y = mFromValue.y + mDeltaValue.y * mInterpolatorY.getInterpolation(percentage);
		}
		if (null != mInterpolatorZ) {
			out.z = mFromValue.z + mDeltaValue.z * mInterpolatorZ.getInterpolation(percentage);
		}
		
		mTarget.setPosition(out);
		
		super.update(percentage);
	}
}
