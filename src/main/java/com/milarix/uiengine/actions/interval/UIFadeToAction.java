package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Fades a UINode from its opacity at start to the given opacity, from 0 to 1.
 */
public class UIFadeToAction extends UIActionInterval {
	protected float mFromOpacity;
	protected float mToOpacity;

	/**
	 * Creates the fade action
	 * @param duration duration seconds
	 * @param opacity end opacity from 0 to 1
	 * @return {@link UIFadeToAction}
	 */
	public static UIFadeToAction obtain(float duration, float opacity) {
		UIFadeToAction result = obtain(UIFadeToAction.class);
		result.initWithDuration(duration, opacity);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mToOpacity);
	}

	protected boolean initWithDuration(float duration, float opacity) {
		if (super.initWithDuration(duration)) {
			mToOpacity = opacity;
			return true;
		}
		return false;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mFromOpacity = target.getOpacity();
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			mTarget.setOpacity(mFromOpacity + (mToOpacity - mFromOpacity) * percentage);
		}
		super.update(percentage);
	}
}
