package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * Fades a UINode out, from opacity 1 to 0.
 */
public class UIFadeOutAction extends UIActionInterval {
	/**
	 * Creates the fade action
	 * @param duration duration seconds
	 * @return {@link UIFadeOutAction}
	 */
	public static UIFadeOutAction obtain(float duration) {
		UIFadeOutAction result = obtain(UIFadeOutAction.class);
		result.initWithDuration(duration);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration);
	}

	@Override
	public UIAction reverse() {
		return UIFadeInAction.obtain(mDuration);
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			mTarget.setOpacity(1.0f - percentage);
		}
		super.update(percentage);
	}
}
