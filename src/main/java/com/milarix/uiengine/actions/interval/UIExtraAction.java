package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;

/**
 * An action that does nothing and takes no time. {@link UISequenceAction} pairs a single action
 * with it, so every sequence holds two actions.
 */
public class UIExtraAction extends UIActionInterval {
	@Override
	public UIAction clone() {
		return obtain(UIExtraAction.class);
	}

	@Override
	public UIAction reverse() {
		return obtain(UIExtraAction.class);
	}
}
