package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Runs actions at the same time on one target. The duration is that of the longest action; a
 * shorter one is followed by a delay, so both halves end together.
 */
public class UIParallelAction extends UIActionInterval {
	/**
	 * First action
	 */
	protected UIAction mActionOne;

	/**
	 * Second action
	 */
	protected UIAction mActionTwo;

	/**
	 * Creates the parallel action with two actions
	 * @param actionOne action one
	 * @param actionTwo action two
	 * @return {@link UIParallelAction}
	 */
	public static UIParallelAction obtain(UIAction actionOne, UIAction actionTwo) {
		UIParallelAction result = obtain(UIParallelAction.class);
		result.initWithTwoActions(actionOne, actionTwo);
		return result;
	}

	/**
	 * Creates the parallel action with the given actions, nested in pairs from the left
	 * @param actions two or more actions
	 * @return {@link UIParallelAction}
	 */
	public static UIParallelAction obtain(UIAction... actions) {
		UIParallelAction result = obtain(actions[0], actions[1]);
		for (int i = 2; i < actions.length; i++) {
			result = obtain(result, actions[i]);
		}
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mActionOne.clone(), mActionTwo.clone());
	}

	@Override
	public void dispose() {
		mActionOne.release();
		mActionTwo.release();
		super.dispose();
	}

	@Override
	protected void free() {
		mActionOne = null;
		mActionTwo = null;
		super.free();
	}

	protected boolean initWithTwoActions(UIAction actionOne, UIAction actionTwo) {
		if (actionOne == null || actionTwo == null) {
			throw new UIRuntimeException("Actions must be non-nil.");
		}
		float durationOne = actionOne.getDuration();
		float durationTwo = actionTwo.getDuration();
		if (super.initWithDuration(Math.max(durationOne, durationTwo))) {
			if (durationOne > durationTwo) {
				actionTwo = UISequenceAction.obtain(actionTwo, UIDelayTimeAction.obtain(durationOne - durationTwo));
			} else if (durationOne < durationTwo) {
				actionOne = UISequenceAction.obtain(actionOne, UIDelayTimeAction.obtain(durationTwo - durationOne));
			}
			// These retains are balanced by the releases in dispose().
			mActionOne = actionOne;
			mActionOne.retain();
			mActionTwo = actionTwo;
			mActionTwo.retain();
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		return obtain(mActionOne.reverse(), mActionTwo.reverse());
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mActionOne.start(target);
		mActionTwo.start(target);
	}

	@Override
	public void stop() {
		mActionOne.stop();
		mActionTwo.stop();
		super.stop();
	}

	@Override
	public void update(float percentage) {
		mActionOne.update(percentage);
		mActionTwo.update(percentage);
		super.update(percentage);
	}
}
