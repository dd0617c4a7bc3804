package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Moves a UINode to the position x,y in its parent's space.
 */
public class UIMoveToAction extends UIMoveByAction {
	protected final Vector2 mEndPosition = new Vector2();

	/**
	 * Creates the move action
	 * @param duration duration seconds
	 * @param x end position x
	 * @param y end position y
	 * @return {@link UIMoveToAction}
	 */
	public static UIMoveToAction obtain(float duration, float x, float y) {
		return obtainMoveTo(duration, x, y);
	}

	/**
	 * Same as {@link #obtain(float, float, float)}.
	 */
	public static UIMoveToAction obtainMoveTo(float duration, float x, float y) {
		UIMoveToAction result = obtain(UIMoveToAction.class);
		result.initWithDuration(duration, x, y);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtainMoveTo(mDuration, mEndPosition.x, mEndPosition.y);
	}

	@Override
	protected boolean initWithDuration(float duration, float x, float y) {
		if (super.initWithDuration(duration, 0, 0)) {
			mEndPosition.set(x, y);
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		throw new UIRuntimeException("reverse() not supported in MoveTo");
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mPositionDelta.set(mEndPosition).sub(mStartPosition);
	}
}
