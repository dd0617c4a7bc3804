package com.milarix.uiengine.actions.instant;

import com.milarix.uiengine.actions.base.UIAction;

/**
 * Runs a Runnable, at once; in a sequence it runs when the actions before it have ended.
 */
public class UIRunnableAction extends UIAction {
	protected Runnable mRunnable;

	/**
	 * Creates the runnable action
	 * @param runnable the Runnable to run
	 * @return {@link UIRunnableAction}
	 */
	public static UIRunnableAction obtain(Runnable runnable) {
		UIRunnableAction result = obtain(UIRunnableAction.class);
		result.mRunnable = runnable;
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mRunnable);
	}

	@Override
	protected void free() {
		mRunnable = null;
		super.free();
	}

	@Override
	public UIAction reverse() {
		return obtain(mRunnable);
	}

	@Override
	public void step(float dt) {
		update(1.0f);
	}

	@Override
	public void update(float percentage) {
		mRunnable.run();
		super.update(percentage);
	}
}
