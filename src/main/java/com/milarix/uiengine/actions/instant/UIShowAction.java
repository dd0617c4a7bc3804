package com.milarix.uiengine.actions.instant;

import com.milarix.uiengine.actions.base.UIAction;

/**
 * Makes its target visible, at once.
 */
public class UIShowAction extends UIAction {
	/**
	 * Creates the show action
	 * @return {@link UIShowAction}
	 */
	public static UIShowAction obtain() {
		return obtain(UIShowAction.class);
	}

	@Override
	public UIAction clone() {
		return obtain();
	}

	@Override
	public void step(float dt) {
		update(1.0f);
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			mTarget.setVisible(true);
		}
		super.update(percentage);
	}
}
