package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.nodes.UINode;

/**
 * The base class of the grid actions without a duration. start sets the grid that
 * {@link #getGrid()} makes on the target and activates it; each step updates once.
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
	 * Makes the grid this action works on, for the current target.
	 * @return grid(UIGridBase)
	 */
	public abstract UIGridBase getGrid();

	/**
	 * Sets the grid size.
	 * @param gridNumX division of x-axis
	 * @param gridNumY division of y-axis
	 */
	public void initGrid(int gridNumX, int gridNumY) {
		mGridNumX = gridNumX;
		mGridNumY = gridNumY;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		target.setGrid(getGrid());
		target.getGrid().setActive(true);
	}

	@Override
	public void step(float dt) {
		update(1.0f);
	}
}
