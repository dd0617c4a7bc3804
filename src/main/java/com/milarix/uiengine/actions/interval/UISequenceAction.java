package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Sequence action
 */
public class UISequenceAction extends UIActionInterval {

	/**
	 * First action to be executed by the sequence
	 */
	protected UIAction mActionOne;

	/**
	 * Second action to be executed by the sequence
	 */
	protected UIAction mActionTwo;

	/**
	 * Index of the action run last: -1 none, 0 action one, 1 action two
	 */
	protected int mLast;

	/**
	 * Part of the total duration taken by action one
	 */
	protected float mSplit;

	/**
	 * Creates the sequence action with an array of actions
	 * @param arrayOfActions actions array
	 * @return {@link UISequenceAction}
	 */
	public static UISequenceAction obtain(Array<? extends UIAction> arrayOfActions) {
		// Returns null for an empty array. Two or more actions are nested to the left, so A, B, C
		// becomes obtain(obtain(A, B), C) and runs in array order.
		if(arrayOfActions == null) {
			throw new UIRuntimeException("arrayOfActions must be non-nil.");
		}

		UISequenceAction result = null;

		int length = arrayOfActions.size;
		if(length > 0) {
			UIAction prev = arrayOfActions.get(0);
			if(length > 1) {
				for(int i = 1; i < length; i++) {
					UIAction curr = arrayOfActions.get(i);
					prev = obtain(prev, curr);
				}
			} else {
				// A single action is paired with a UIExtraAction so the result is still a
				// two-action sequence.
				prev = obtain(prev, UIExtraAction.obtain(UIExtraAction.class));
			}
			result = (UISequenceAction)prev;
		}

		return result;
	}

	/**
	 * Creates the sequence action with two actions
	 * @param actionOne action one
	 * @param actionTwo action two
	 * @return {@link UISequenceAction}
	 */
	public static UISequenceAction obtain(UIAction actionOne, UIAction actionTwo) {
		UISequenceAction result = obtain(UISequenceAction.class);
		result.initWithTwoActions(actionOne, actionTwo);
		return result;
	}

	/**
	 * Creates the sequence action with the given actions, stopping at the first null one
	 * @param actions actions
	 * @return {@link UISequenceAction}
	 */
	public static UISequenceAction obtain(UIAction... actions) {
		UISequenceAction result = null;

		// Only the actions before the first null are used. A null first element gives a null
		// result.
		int length = actions.length;

		if (length > 0) {
			int i = 0;

			UIAction prev = actions[i++];
			boolean empty = true;

			// The step clause folds curr into prev and clears empty. The loop only leaves through
			// the break, when curr is null.
			for (UIAction curr; prev != null; prev = obtain(prev, curr),
					empty = false) {
				if (i < length) {
					curr = actions[i++];
				} else {
					curr = null;
				}

				if (curr == null) {
					// empty is still true only when the first action had nothing to pair with.
					if (empty) {
						prev = obtain(prev, UIExtraAction.obtain(UIExtraAction.class));
					}
					break;
				}
			}

			result = (UISequenceAction) prev;
		}

		return result;
	}

	@Override
	public UIAction clone() {
		return UISequenceAction.obtain(mActionOne.clone(), mActionTwo.clone());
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
		if(actionOne == null || actionTwo == null) {
			throw new UIRuntimeException("Actions must be non-nil.");
		}
		boolean ret = false;
		// Sanity check
		if(super.initWithDuration(actionOne.getDuration() + actionTwo.getDuration())) {
			mActionOne = actionOne;
			// These retains are balanced by the releases in dispose().
			mActionOne.retain();
			mActionTwo = actionTwo;
			mActionTwo.retain();
			ret = true;
		}
		return ret;
	}

	@Override
	public UIAction reverse() {
		// Both the order and each child are reversed, so A then B becomes reverse(B) then
		// reverse(A).
		return UISequenceAction.obtain(mActionTwo.reverse(), mActionOne.reverse());
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		// This is action one's share of the total time, for example 0.5 / 2.0 = 0.25. mLast is
		// reset to -1 so a restarted sequence begins with no child running.
		mSplit = mActionOne.getDuration() / mDuration;
		mLast = -1;
	}

	@Override
	public void stop() {
		// Only the child that is currently running gets stopped.
		if(mLast != -1 ) {
			if(mLast == 0) {
				mActionOne.stop();
			} else {
				mActionTwo.stop();
			}
		}
		super.stop();
	}

	@Override
	public void update(float normalizedTime) {
		int found = 0;
		float newTime = 0.0f;
		UIAction action = null;
		if(normalizedTime < mSplit) {
			// Action one
			found = 0;
			action = mActionOne;
			if(mSplit != 0) {
				// With a split of 0.25, a time of 0.1 maps to 0.4 of action one. A split of 0
				// would divide by zero, so action one is treated as already complete.
				newTime = normalizedTime / mSplit;
			} else {
				newTime = 1.0f;
			}
		} else {
			// Action two
			found = 1;
			action = mActionTwo;
			if(mSplit == 1) {
				newTime = 1.0f;
			} else {
				// With a split of 0.25, a time of 0.625 maps to (0.625 - 0.25) / 0.75 = 0.5 of
				// action two.
				newTime = (normalizedTime - mSplit) / (1.0f - mSplit);
			}
		}

		// Moving on to action two: make sure action one has run to its end
		if(found == 1) {
			// The first update may already fall in action two, for example after a long frame.
			// Action one is still run to its end so its final state is applied.
			if(mLast == -1) {
				// Action one never ran: run it once to its end
				mActionOne.start(mTarget);
				mActionOne.update(1.0f);
				mActionOne.stop();
			} else if(mLast == 0) {
				// Action one was running: finish it
				mActionOne.update(1.0f);
				mActionOne.stop();
			}
		} else if(found == 0) {
			// Going back to action one: reset action two to its start
			if(mLast == 1) {
				// Time moved backwards, so action two is reset to its start state before action
				// one runs again.
				mActionTwo.update(0.0f);
				mActionTwo.stop();
			}
		}

		// Current action already finished: only advance the elapsed time
		if(found == mLast && action.isDone()) {
			super.update(normalizedTime);
			return;
		}

		// Start the current action when switching to it
		if(found != mLast) {
			action.start(mTarget);
		}
		action.update(newTime);
		// mLast is read by the next update() and by stop().
		mLast = found;

		// Invoke super
		super.update(normalizedTime);
	}
}
