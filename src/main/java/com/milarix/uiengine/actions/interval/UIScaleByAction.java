package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.nodes.UINode;

/**
 * Scales a UINode by the given factors, relative to its scale at start.
 */
public class UIScaleByAction extends UIScaleToAction {
	/**
	 * Creates the scale action
	 * @param duration duration seconds
	 * @param scale factor of both axes
	 * @return {@link UIScaleByAction}
	 */
	public static UIScaleByAction obtain(float duration, float scale) {
		return obtain(duration, scale, scale);
	}

	/**
	 * Creates the scale action
	 * @param duration duration seconds
	 * @param scaleX factor of x
	 * @param scaleY factor of y
	 * @return {@link UIScaleByAction}
	 */
	public static UIScaleByAction obtain(float duration, float scaleX, float scaleY) {
		UIScaleByAction result = obtain(UIScaleByAction.class);
		result.initWithDuration(duration, scaleX, scaleY);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mEndScaleX, mEndScaleY);
	}

	@Override
	public UIAction reverse() {
		return obtain(mDuration, 1 / mEndScaleX, 1 / mEndScaleY);
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		// The factors multiply the start scale: 2 from 0.5 ends at 1.
		mDeltaX = mStartScaleX * mEndScaleX - mStartScaleX;
		mDeltaY = mStartScaleY * mEndScaleY - mStartScaleY;
	}
}
