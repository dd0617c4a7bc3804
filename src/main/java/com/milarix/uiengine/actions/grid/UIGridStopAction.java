package com.milarix.uiengine.actions.grid;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.nodes.UINode;

/**
 * Instant action that switches off the target's grid, so the node draws itself again without the
 * grid effect. It ends the grid transitions.
 */
public class UIGridStopAction extends UIAction {

	public static UIGridStopAction obtain() {
		return obtain(UIGridStopAction.class);
	}

	@Override
	public UIAction clone() {
		return obtain();
	}

	@Override
	public UIAction reverse() {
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
