package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Eases an action in and out: the first half of its time goes as an ease in with the rate, the
 * second half as the mirrored ease out.
 */
public class UIEaseInOutAction extends UIEaseInterpolationAction {
	protected float mRate;

	/**
	 * Creates the ease action
	 * @param action the action to ease
	 * @param rate the power of the curve
	 * @return {@link UIEaseInOutAction}
	 */
	public static UIEaseInOutAction obtain(UIActionInterval action, float rate) {
		UIEaseInOutAction result = obtain(UIEaseInOutAction.class);
		result.initWithAction(action);
		result.mRate = rate;
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain((UIActionInterval) mInnerAction.clone(), mRate);
	}

	@Override
	protected float getInterpolation(float time) {
		time *= 2;
		if (time < 1) {
			return 0.5f * (float) Math.pow(time, mRate);
		}
		return 1.0f - 0.5f * (float) Math.pow(2 - time, mRate);
	}

	@Override
	public UIAction reverse() {
		return obtain((UIActionInterval) mInnerAction.reverse(), mRate);
	}
}
