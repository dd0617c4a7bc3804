package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Turns a UINode in 3D around its X axis from one angle to another, in degrees, through its
 * visual 3D transform.
 */
public class UIRotateXToAction extends UIActionInterval {
	protected float mFromAngle;
	protected float mToAngle;

	/**
	 * Creates the rotate action
	 * @param duration duration seconds
	 * @param fromAngle start angle in degrees
	 * @param toAngle end angle in degrees
	 * @return {@link UIRotateXToAction}
	 */
	public static UIRotateXToAction obtain(float duration, float fromAngle, float toAngle) {
		UIRotateXToAction result = obtain(UIRotateXToAction.class);
		result.initWithDuration(duration, fromAngle, toAngle);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mFromAngle, mToAngle);
	}

	protected boolean initWithDuration(float duration, float fromAngle, float toAngle) {
		if (super.initWithDuration(duration)) {
			mFromAngle = fromAngle;
			mToAngle = toAngle;
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		return obtain(mDuration, mToAngle, mFromAngle);
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			mTarget.setToRotationXVisual3D(mFromAngle + (mToAngle - mFromAngle) * percentage);
		}
		super.update(percentage);
	}
}
