package com.milarix.uiengine.actions.ease;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.nodes.UINode;

/**
 * Runs an interval action over the same duration with its time eased by an interpolator. The
 * other ease actions are this one with their own curve in {@link #getInterpolation(float)}.
 */
public class UIEaseInterpolationAction extends UIActionInterval {
	/**
	 * The eased action
	 */
	protected UIActionInterval mInnerAction;

	/**
	 * The easing curve
	 */
	protected UIInterpolator mInterpolator;

	/**
	 * Creates the ease action
	 * @param action the action to ease
	 * @param interpolator the easing curve
	 * @return {@link UIEaseInterpolationAction}
	 */
	public static UIEaseInterpolationAction obtain(UIActionInterval action, UIInterpolator interpolator) {
		UIEaseInterpolationAction result = obtain(UIEaseInterpolationAction.class);
		result.initWithAction(action);
		result.mInterpolator = interpolator;
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain((UIActionInterval) mInnerAction.clone(), mInterpolator);
	}

	@Override
	public void dispose() {
		mInnerAction.release();
		super.dispose();
	}

	@Override
	protected void free() {
		mInnerAction = null;
		mInterpolator = null;
		super.free();
	}

	/**
	 * Eases the time.
	 * @param time the time from 0 to 1
	 * @return the eased time
	 */
	protected float getInterpolation(float time) {
		return mInterpolator.getInterpolation(time);
	}

	protected boolean initWithAction(UIActionInterval action) {
		if (super.initWithDuration(action.getDuration())) {
			// Balanced by the release in dispose().
			mInnerAction = action;
			mInnerAction.retain();
			return true;
		}
		return false;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mInnerAction.start(target);
	}

	@Override
	public void stop() {
		mInnerAction.stop();
		super.stop();
	}

	@Override
	public void update(float time) {
		mInnerAction.update(getInterpolation(time));
		super.update(time);
	}
}
