package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Reveals a UINode by clipping it to a rectangle that grows over the duration from one edge
 * until it covers the node. The direction is the way the moving edge goes: 0 left, 1 right, 2 up,
 * 3 down. stop puts back the clipping the node had at start.
 */
public class UIClipInAction extends UIActionInterval {
	protected int mDirection;
	protected boolean mWasClippingToBounds;

	/**
	 * Creates the clip action
	 * @param duration duration seconds
	 * @param direction 0 left, 1 right, 2 up, 3 down
	 * @return {@link UIClipInAction}
	 */
	public static UIClipInAction obtain(float duration, int direction) {
		UIClipInAction result = obtain(UIClipInAction.class);
		result.initWithDuration(duration, direction);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mDirection);
	}

	protected boolean initWithDuration(float duration, int direction) {
		if (super.initWithDuration(duration)) {
			mDirection = direction;
			return true;
		}
		return false;
	}

	/**
	 * Clips the target to the part of it that the edge moving in the direction has uncovered.
	 * @param direction 0 left, 1 right, 2 up, 3 down
	 * @param part the uncovered part from 0 to 1
	 */
	protected void clip(int direction, float part) {
		float width = mTarget.getWidth();
		float height = mTarget.getHeight();
		switch (direction) {
		case 0:
			mTarget.setClippingRect(width * (1 - part), 0, width * part, height);
			break;
		case 1:
			mTarget.setClippingRect(0, 0, width * part, height);
			break;
		case 2:
			mTarget.setClippingRect(0, 0, width, height * part);
			break;
		default:
			mTarget.setClippingRect(0, height * (1 - part), width, height * part);
			break;
		}
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mWasClippingToBounds = target.isClippingToBounds();
		target.setClippingToBounds(true);
	}

	@Override
	public void stop() {
		if (mTarget != null) {
			mTarget.setClippingToBounds(mWasClippingToBounds);
		}
		super.stop();
	}

	@Override
	public void update(float percentage) {
		if (mTarget != null) {
			clip(mDirection, percentage);
		}
		super.update(percentage);
	}
}
