package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.nodes.UINode;

/**
 * The instant counterpart of {@link UIActionGrid}: it has no duration, and each step updates the
 * grid with the frame time.
 */
public abstract class UIActionInstantGrid extends UIAction {
	/**
	 * Division of x-axis.
	 */
	protected int mGridNumX;

	/**
	 * Division of y-axis.
	 */
	protected int mGridNumY;

	/**
	 * Builds the grid this action works on.
	 */
	public abstract UIGridBase getGrid();

	public void initGrid(int gridNumX, int gridNumY) {
		mGridNumX = gridNumX;
		mGridNumY = gridNumY;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		UIActionGrid.startGrid(target, mGridNumX, mGridNumY, this::getGrid);
	}

	@Override
	public void step(float dt) {
		update(dt);
	}
}
