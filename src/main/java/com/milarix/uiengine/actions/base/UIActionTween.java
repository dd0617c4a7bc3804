package com.milarix.uiengine.actions.base;

/**
 * Moves a value from one number to another over the duration and hands each value to a
 * {@link UIActionTweenListener} together with a key and a target, so one listener can drive
 * several tweens.
 */
public class UIActionTween extends UIActionInterval {
	protected String mKey;
	protected Object mTweenTarget;
	protected float mFrom;
	protected float mTo;
	protected UIActionTweenListener mTweenListener;

	/**
	 * Creates the tween action
	 * @param duration duration seconds
	 * @param key the key passed to the listener
	 * @param target the target passed to the listener, may be null
	 * @param from the start value
	 * @param to the end value
	 * @param listener the listener that gets the values
	 * @return {@link UIActionTween}
	 */
	public static UIActionTween obtain(float duration, String key, Object target, float from, float to,
			UIActionTweenListener listener) {
		UIActionTween result = obtain(UIActionTween.class);
		result.initWithDuration(duration, key, target, from, to, listener);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mKey, mTweenTarget, mFrom, mTo, mTweenListener);
	}

	@Override
	protected void free() {
		mKey = null;
		mTweenTarget = null;
		mTweenListener = null;
		super.free();
	}

	protected boolean initWithDuration(float duration, String key, Object target, float from, float to,
			UIActionTweenListener listener) {
		if (super.initWithDuration(duration)) {
			mKey = key;
			mTweenTarget = target;
			mFrom = from;
			mTo = to;
			mTweenListener = listener;
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		return obtain(mDuration, mKey, mTweenTarget, mTo, mFrom, mTweenListener);
	}

	@Override
	public void update(float percentage) {
		if (mTweenListener != null) {
			mTweenListener.updateTweenAction(mFrom + (mTo - mFrom) * percentage, mKey, mTweenTarget);
		}
		super.update(percentage);
	}
}
