package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Eases an action out with a back swing: it runs a little past its end and comes back to it.
 */
public class UIEaseBackOutAction extends UIEaseInterpolationAction {
	/**
	 * How far the action overshoots; this value overshoots by about a tenth.
	 */
	protected static final float OVERSHOOT = 1.70158f;

	/**
	 * Creates the ease action
	 * @param action the action to ease
	 * @return {@link UIEaseBackOutAction}
	 */
	public static UIEaseBackOutAction obtain(UIActionInterval action) {
		UIEaseBackOutAction result = obtain(UIEaseBackOutAction.class);
		result.initWithAction(action);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain((UIActionInterval) mInnerAction.clone());
	}

	@Override
	protected float getInterpolation(float time) {
		time -= 1;
		return time * time * ((OVERSHOOT + 1) * time + OVERSHOOT) + 1;
	}
}
