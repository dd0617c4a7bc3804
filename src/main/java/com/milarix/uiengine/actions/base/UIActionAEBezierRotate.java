/*
 * Rotates a node about one axis over the action's duration, from zero up to a fixed maximum angle
 * shaped by an interpolator. Both factory methods take a pooled instance and call
 * initWithDuration; the shorter one passes no anchor and the X axis. Each update sets the anchor
 * point on the target and calls disableTransformVisual3D. It then applies the absolute angle for
 * the current percentage, so angles are not summed between steps.
 */
package com.milarix.uiengine.actions.base;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Beizer rotateTo3D action.
 *
 */
public class UIActionAEBezierRotate extends UIActionInterval {
	public static final int ROTATE_NULL = 0;
	public static final int ROTATE_X = 1;
	public static final int ROTATE_Y = 2;
	public static final int ROTATE_Z = 3;

	protected Vector2 mAnchorPoint;

	// aimed interpolator
	protected UIInterpolator mInterpolatorAng;
	// aimed values
	protected float mRotateAngMax;
	protected int mRotateAxis = ROTATE_NULL;
	
	public static UIActionAEBezierRotate obtain(float duration, float angle,
			UIInterpolator interpolatorAng) {
		UIActionAEBezierRotate action = UIAction.obtain(UIActionAEBezierRotate.class);
		action.initWithDuration(duration, null, angle, ROTATE_X, interpolatorAng);
		return action;
	}
	
	public static UIActionAEBezierRotate obtain(float duration, Vector2 anchorPoint, float angle,
			int rotateAxis, UIInterpolator interpolatorAng) {
		UIActionAEBezierRotate action = UIAction.obtain(UIActionAEBezierRotate.class);
		action.initWithDuration(duration, anchorPoint, angle, rotateAxis, interpolatorAng);
		return action;
	}
	
	@Override
	public UIAction clone() {
		return UIActionAEBezierRotate.obtain(mDuration, mAnchorPoint, mRotateAngMax, mRotateAxis, mInterpolatorAng);
	}
	
	protected boolean initWithDuration(float duration, Vector2 anchorPoint, float angle,
			int rotateAxis, UIInterpolator interpolatorAng) {
		if (super.initWithDuration(duration)) {
			// A null anchor falls back to (0.5, 0.5).
			if (anchorPoint != null) 
				mAnchorPoint = anchorPoint;
			else
				mAnchorPoint = new Vector2(0.5f, 0.5f);
			mRotateAngMax = angle;
			mInterpolatorAng = interpolatorAng;
			mRotateAxis = rotateAxis;
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public UIAction reverse() {
		// Negating the maximum angle, with the same anchor, axis and interpolator, gives the
		// reverse rotation.
		return UIActionAEBezierRotate.obtain(mDuration, mAnchorPoint, -mRotateAngMax, mRotateAxis,
				mInterpolatorAng);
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
		mTarget.setAnchorPoint(mAnchorPoint.x, mAnchorPoint.y);
		mTarget.disableTransformVisual3D();
		
		// ROTATE_NULL is handled as the X axis. Any value outside the four constants applies no
		// rotation, though the anchor is still set and super.update still runs.
		switch (mRotateAxis) {
		case ROTATE_X:
		case ROTATE_NULL:
			// For a maximum of 90 and an interpolated value of 0.5, the node is set to 45 on this
			// axis.
			mTarget.rotateXVisual3D(mRotateAngMax * mInterpolatorAng.getInterpolation(percentage));
			break;
		case ROTATE_Y:
			mTarget.rotateYVisual3D(mRotateAngMax * mInterpolatorAng.getInterpolation(percentage));
			break;
		case ROTATE_Z:
			mTarget.rotateZVisual3D(mRotateAngMax * mInterpolatorAng.getInterpolation(percentage));
			break;
		}

		super.update(percentage);
	}
}
