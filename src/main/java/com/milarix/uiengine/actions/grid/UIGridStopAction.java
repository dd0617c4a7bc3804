package com.milarix.uiengine.actions.grid;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.nodes.UINode;

/**
 * Deactivates the grid of its target at once, so the target is drawn plainly again.
 */
public class UIGridStopAction extends UIAction {
	/**
	 * Creates the grid stop action
	 * @return {@link UIGridStopAction}
	 */
	public static UIGridStopAction obtain() {
		return obtain(UIGridStopAction.class);
	}

	@Override
	public UIAction clone() {
		return obtain();
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		UIGridBase grid = target.getGrid();
		if (grid != null && grid.isActive()) {
			grid.setActive(false);
		}
	}

	@Override
	public void step(float dt) {
		update(1.0f);
	}
}
