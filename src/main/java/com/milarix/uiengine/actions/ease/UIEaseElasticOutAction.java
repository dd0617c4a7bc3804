package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Eases an action out elastically: it overshoots its end and swings around it with a shrinking
 * amplitude, each swing one period long (in parts of the duration).
 */
public class UIEaseElasticOutAction extends UIEaseInterpolationAction {
	protected float mPeriod;

	/**
	 * Creates the ease action with a period of 0.3
	 * @param action the action to ease
	 * @return {@link UIEaseElasticOutAction}
	 */
	public static UIEaseElasticOutAction obtain(UIActionInterval action) {
		return obtain(action, 0.3f);
	}

	/**
	 * Creates the ease action
	 * @param action the action to ease
	 * @param period the period of a swing
	 * @return {@link UIEaseElasticOutAction}
	 */
	public static UIEaseElasticOutAction obtain(UIActionInterval action, float period) {
		UIEaseElasticOutAction result = obtain(UIEaseElasticOutAction.class);
		result.initWithAction(action);
		result.mPeriod = period;
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain((UIActionInterval) mInnerAction.clone(), mPeriod);
	}

	@Override
	protected float getInterpolation(float time) {
		if (time == 0 || time == 1) {
			return time;
		}
		// The swing starts a quarter period early, so the curve leaves 0 going up.
		float shift = mPeriod / 4;
		return (float) (Math.pow(2, -10 * time) * Math.sin((time - shift) * Math.PI * 2 / mPeriod)) + 1;
	}
}
