package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Eases an action out: its time goes as time to the power of one over the rate, slow at the end
 * for a rate above 1.
 */
public class UIEaseOutAction extends UIEaseInterpolationAction {
	protected float mRate;

	/**
	 * Creates the ease action
	 * @param action the action to ease
	 * @param rate one over the power of the curve
	 * @return {@link UIEaseOutAction}
	 */
	public static UIEaseOutAction obtain(UIActionInterval action, float rate) {
		UIEaseOutAction result = obtain(UIEaseOutAction.class);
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
		return (float) Math.pow(time, 1 / mRate);
	}

	@Override
	public UIAction reverse() {
		return obtain((UIActionInterval) mInnerAction.reverse(), 1 / mRate);
	}
}
