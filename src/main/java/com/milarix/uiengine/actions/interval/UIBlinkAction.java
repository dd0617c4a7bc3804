package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Blinks a UINode the given number of times over the duration: in each blink it is hidden for the
 * first half and shown for the second. stop restores the visibility it had at start.
 */
public class UIBlinkAction extends UIActionInterval {
	protected int mTimes;
	protected boolean mOriginalVisible;

	/**
	 * Creates the blink action
	 * @param duration duration seconds
	 * @param times number of blinks
	 * @return {@link UIBlinkAction}
	 */
	public static UIBlinkAction obtain(float duration, int times) {
		UIBlinkAction result = obtain(UIBlinkAction.class);
		result.initWithDuration(duration, times);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mTimes);
	}

	protected boolean initWithDuration(float duration, int times) {
		if (super.initWithDuration(duration)) {
			mTimes = times;
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		return obtain(mDuration, mTimes);
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mOriginalVisible = target.isVisible();
	}

	@Override
	public void stop() {
		if (mTarget != null) {
			mTarget.setVisible(mOriginalVisible);
		}
		super.stop();
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null && !isDone()) {
			float slice = 1.0f / mTimes;
			mTarget.setVisible(percentage % slice > slice / 2);
		}
		super.update(percentage);
	}
}
