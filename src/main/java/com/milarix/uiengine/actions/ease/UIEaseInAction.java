package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Eases an action in: its time goes as time to the power of the rate, slow at first for a rate
 * above 1.
 */
public class UIEaseInAction extends UIEaseInterpolationAction {
	protected float mRate;

	/**
	 * Creates the ease action
	 * @param action the action to ease
	 * @param rate the power of the curve
	 * @return {@link UIEaseInAction}
	 */
	public static UIEaseInAction obtain(UIActionInterval action, float rate) {
		UIEaseInAction result = obtain(UIEaseInAction.class);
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
		return (float) Math.pow(time, mRate);
	}

	@Override
	public UIAction reverse() {
		return obtain((UIActionInterval) mInnerAction.reverse(), 1 / mRate);
	}
}
