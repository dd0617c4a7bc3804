package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;

/**
 * Hides a UINode by clipping it to a rectangle that shrinks over the duration as one edge moves
 * across it. The direction is the way the moving edge goes: 0 left, 1 right, 2 up, 3 down; so a
 * clip out down undoes a clip in up. stop puts back the clipping the node had at start.
 */
public class UIClipOutAction extends UIClipInAction {
	/**
	 * Creates the clip action
	 * @param duration duration seconds
	 * @param direction 0 left, 1 right, 2 up, 3 down
	 * @return {@link UIClipOutAction}
	 */
	public static UIClipOutAction obtain(float duration, int direction) {
		UIClipOutAction result = obtain(UIClipOutAction.class);
		result.initWithDuration(duration, direction);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mDirection);
	}

	@Override
	protected void clip(int direction, float part) {
		// An edge going one way covers what a clip in the opposite way uncovers: 0 and 1, 2 and
		// 3 are opposites.
		super.clip(direction ^ 1, 1.0f - part);
	}
}
