package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.nodes.UINode;

/**
 * The base class of the actions that run over a duration.<br>
 * step(dt) adds the frame time to the elapsed time and calls update(t) with the part of the
 * duration that has passed, from 0 to 1. The first step after start updates at 0, and the action
 * is done once the elapsed time reaches the duration.
 */
public abstract class UIActionInterval extends UIAction {
	/**
	 * The time in seconds since the action started.
	 */
	protected float mElapsed;

	/**
	 * Whether the next step is the first one after start.
	 */
	protected boolean mFirstTick;

	/**
	 * This method is used to get the time that has passed since the action started.
	 * @return elapsed seconds(float)
	 */
	public float getElapsed() {
		return mElapsed;
	}

	/**
	 * Initializes the action with its duration.
	 * @param duration duration seconds
	 * @return <code>true</code> if initialized, otherwise <code>false</code>
	 */
	protected boolean initWithDuration(float duration) {
		mDuration = duration;
		mElapsed = 0;
		mFirstTick = true;
		return true;
	}

	@Override
	public boolean isDone() {
		return mElapsed >= mDuration;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mElapsed = 0;
		mFirstTick = true;
	}

	@Override
	public void step(float dt) {
		if (mFirstTick) {
			mFirstTick = false;
			mElapsed = 0;
		} else {
			mElapsed += dt;
		}
		// An action without duration goes straight to its end.
		update(mDuration > 0 ? Math.max(0, Math.min(1, mElapsed / mDuration)) : 1.0f);
	}
}
