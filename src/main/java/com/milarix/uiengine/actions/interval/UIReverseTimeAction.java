package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Plays an interval action backwards in time: it starts at the action's end and ends at its
 * start.
 */
public class UIReverseTimeAction extends UIActionInterval {
	/**
	 * The action played backwards
	 */
	protected UIActionInterval mOther;

	/**
	 * Creates the reverse time action
	 * @param action the action to play backwards
	 * @return {@link UIReverseTimeAction}
	 */
	public static UIReverseTimeAction obtain(UIActionInterval action) {
		UIReverseTimeAction result = obtain(UIReverseTimeAction.class);
		result.initWithAction(action);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain((UIActionInterval) mOther.clone());
	}

	@Override
	public void dispose() {
		mOther.release();
		super.dispose();
	}

	@Override
	protected void free() {
		mOther = null;
		super.free();
	}

	protected boolean initWithAction(UIActionInterval action) {
		if (super.initWithDuration(action.getDuration())) {
			// Balanced by the release in dispose().
			mOther = action;
			mOther.retain();
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		return mOther.clone();
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mOther.start(target);
	}

	@Override
	public void stop() {
		mOther.stop();
		super.stop();
	}

	@Override
	public void update(float percentage) {
		mOther.update(1.0f - percentage);
		super.update(percentage);
	}
}
