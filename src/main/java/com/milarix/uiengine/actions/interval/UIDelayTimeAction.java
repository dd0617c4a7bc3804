package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Does nothing for the duration; used in sequences to wait.
 */
public class UIDelayTimeAction extends UIActionInterval {
	/**
	 * Creates the delay action
	 * @param duration duration seconds
	 * @return {@link UIDelayTimeAction}
	 */
	public static UIDelayTimeAction obtain(float duration) {
		UIDelayTimeAction result = obtain(UIDelayTimeAction.class);
		result.initWithDuration(duration);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration);
	}

	@Override
	public UIAction reverse() {
		return obtain(mDuration);
	}
}
