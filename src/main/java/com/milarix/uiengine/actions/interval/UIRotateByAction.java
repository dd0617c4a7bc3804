package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Rotates a UINode by an angle in degrees, relative to its rotation at start.
 */
public class UIRotateByAction extends UIActionInterval {
	protected float mAngle;
	protected float mStartAngle;

	/**
	 * Creates the rotate action
	 * @param duration duration seconds
	 * @param angle angle in degrees
	 * @return {@link UIRotateByAction}
	 */
	public static UIRotateByAction obtain(float duration, float angle) {
		UIRotateByAction result = obtain(UIRotateByAction.class);
		result.initWithDuration(duration, angle);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mAngle);
	}

	protected boolean initWithDuration(float duration, float angle) {
		if (super.initWithDuration(duration)) {
			mAngle = angle;
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		return obtain(mDuration, -mAngle);
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mStartAngle = target.getRotation();
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			mTarget.setRotation(mStartAngle + mAngle * percentage);
		}
		super.update(percentage);
	}
}
