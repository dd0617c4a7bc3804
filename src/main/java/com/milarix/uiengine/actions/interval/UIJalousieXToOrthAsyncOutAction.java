package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.nodes.UINode;

/**
 * Hides a node like a venetian blind closing: the slats of {@link UIJalousieXToOrthAsyncInAction}
 * turn from flat to edge-on, the top one first. stop hides the node and takes the grid off it.
 */
public class UIJalousieXToOrthAsyncOutAction extends UIJalousieXToOrthAsyncInAction {
	/**
	 * Creates the jalousie action
	 * @param duration duration seconds
	 * @param node the node cut into slats
	 * @param stepCount the number of slats
	 * @param stepDelay the delay in seconds between the starts of two slats
	 * @return {@link UIJalousieXToOrthAsyncOutAction}
	 */
	public static UIJalousieXToOrthAsyncOutAction obtain(float duration, UINode node, int stepCount, float stepDelay) {
		UIJalousieXToOrthAsyncOutAction result = obtain(UIJalousieXToOrthAsyncOutAction.class);
		result.initWithDuration(duration, node, stepCount, stepDelay);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mNode, mStepCount, mStepDelay);
	}

	@Override
	protected float getAngle(float part) {
		return 90.0f * part;
	}

	@Override
	public void stop() {
		mNode.setVisible(false);
		super.stop();
	}
}
