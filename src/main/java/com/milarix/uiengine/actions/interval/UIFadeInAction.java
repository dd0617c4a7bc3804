package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Fades a UINode in, from opacity 0 to 1.
 */
public class UIFadeInAction extends UIActionInterval {
	/**
	 * Creates the fade action
	 * @param duration duration seconds
	 * @return {@link UIFadeInAction}
	 */
	public static UIFadeInAction obtain(float duration) {
		UIFadeInAction result = obtain(UIFadeInAction.class);
		result.initWithDuration(duration);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration);
	}

	@Override
	public UIAction reverse() {
		return UIFadeOutAction.obtain(mDuration);
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			mTarget.setOpacity(percentage);
		}
		super.update(percentage);
	}
}
