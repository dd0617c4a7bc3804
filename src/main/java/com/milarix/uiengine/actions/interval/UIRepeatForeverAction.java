package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Repeats an action until it is stopped. It is never done.
 */
public class UIRepeatForeverAction extends UIActionInterval {
	/**
	 * The repeated action
	 */
	protected UIActionInterval mInnerAction;

	/**
	 * Creates the repeat action
	 * @param action the action to repeat
	 * @return {@link UIRepeatForeverAction}
	 */
	public static UIRepeatForeverAction obtain(UIActionInterval action) {
		UIRepeatForeverAction result = obtain(UIRepeatForeverAction.class);
		result.initWithAction(action);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain((UIActionInterval) mInnerAction.clone());
	}

	@Override
	public void dispose() {
		mInnerAction.release();
		super.dispose();
	}

	@Override
	protected void free() {
		mInnerAction = null;
		super.free();
	}

	protected boolean initWithAction(UIActionInterval action) {
		// Balanced by the release in dispose().
		mInnerAction = action;
		mInnerAction.retain();
		return true;
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public UIAction reverse() {
		return obtain((UIActionInterval) mInnerAction.reverse());
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mInnerAction.start(target);
	}

	@Override
	public void step(float dt) {
		mInnerAction.step(dt);
		if (mInnerAction.isDone()) {
			// The time past the end carries into the next round, so the rounds keep their pace.
			float duration = mInnerAction.getDuration();
			float overshoot = mInnerAction.getElapsed() - duration;
			if (duration > 0 && overshoot > duration) {
				overshoot %= duration;
			}
			mInnerAction.start(mTarget);
			mInnerAction.step(0.0f);
			mInnerAction.step(overshoot);
		}
	}

	@Override
	public void stop() {
		mInnerAction.stop();
		super.stop();
	}
}
