package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Scales a UINode to the given scale factors.
 */
public class UIScaleToAction extends UIActionInterval {
	protected float mStartScaleX;
	protected float mStartScaleY;
	protected float mEndScaleX;
	protected float mEndScaleY;
	protected float mDeltaX;
	protected float mDeltaY;

	/**
	 * Creates the scale action
	 * @param duration duration seconds
	 * @param scale scale factor of both axes
	 * @return {@link UIScaleToAction}
	 */
	public static UIScaleToAction obtain(float duration, float scale) {
		return obtain(duration, scale, scale);
	}

	/**
	 * Creates the scale action
	 * @param duration duration seconds
	 * @param scaleX scale factor of x
	 * @param scaleY scale factor of y
	 * @return {@link UIScaleToAction}
	 */
	public static UIScaleToAction obtain(float duration, float scaleX, float scaleY) {
		UIScaleToAction result = obtain(UIScaleToAction.class);
		result.initWithDuration(duration, scaleX, scaleY);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mEndScaleX, mEndScaleY);
	}

	protected boolean initWithDuration(float duration, float scaleX, float scaleY) {
		if (super.initWithDuration(duration)) {
			mEndScaleX = scaleX;
			mEndScaleY = scaleY;
			return true;
		}
		return false;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mStartScaleX = target.getScaleX();
		mStartScaleY = target.getScaleY();
		mDeltaX = mEndScaleX - mStartScaleX;
		mDeltaY = mEndScaleY - mStartScaleY;
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			mTarget.setScale(mStartScaleX + mDeltaX * percentage, mStartScaleY + mDeltaY * percentage);
		}
		super.update(percentage);
	}
}
