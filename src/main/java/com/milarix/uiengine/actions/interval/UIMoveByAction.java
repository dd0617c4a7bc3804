package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Moves a UINode by x,y, relative to its position at start.
 */
public class UIMoveByAction extends UIActionInterval {
	protected final Vector2 mPositionDelta = new Vector2();
	protected final Vector2 mStartPosition = new Vector2();
	protected final Vector2 mPreviousPosition = new Vector2();

	/**
	 * Creates the move action
	 * @param duration duration seconds
	 * @param deltaX distance in x
	 * @param deltaY distance in y
	 * @return {@link UIMoveByAction}
	 */
	public static UIMoveByAction obtain(float duration, float deltaX, float deltaY) {
		UIMoveByAction result = obtain(UIMoveByAction.class);
		result.initWithDuration(duration, deltaX, deltaY);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mPositionDelta.x, mPositionDelta.y);
	}

	protected boolean initWithDuration(float duration, float deltaX, float deltaY) {
		if (super.initWithDuration(duration)) {
			mPositionDelta.set(deltaX, deltaY);
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		return obtain(mDuration, -mPositionDelta.x, -mPositionDelta.y);
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		target.getPosition(mStartPosition);
		mPreviousPosition.set(mStartPosition);
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			if (sStackable) {
				// A move made by someone else since the last update shifts the path, so
				// stacked actions add up.
				mStartPosition.add(mTarget.getX() - mPreviousPosition.x, mTarget.getY() - mPreviousPosition.y);
				float x = mStartPosition.x + mPositionDelta.x * percentage;
				float y = mStartPosition.y + mPositionDelta.y * percentage;
				mTarget.setPosition(x, y);
				mPreviousPosition.set(x, y);
			} else {
				mTarget.setPosition(mStartPosition.x + mPositionDelta.x * percentage,
						mStartPosition.y + mPositionDelta.y * percentage);
			}
		}
		super.update(percentage);
	}
}
