package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.actions.interval.UIReverseTimeAction;
import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * The base class of the interval actions that deform their target through a grid.<br>
 * start gives the target the grid that {@link #getGrid()} makes and activates it, unless the
 * target's grid is kept for reuse.
 */
public abstract class UIActionGrid extends UIActionInterval {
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
	 * Initializes the action with its duration and grid size.
	 * @param duration duration seconds
	 * @param gridNumX division of x-axis
	 * @param gridNumY division of y-axis
	 * @return <code>true</code> if initialized, otherwise <code>false</code>
	 */
	protected boolean initWithDuration(float duration, int gridNumX, int gridNumY) {
		if (super.initWithDuration(duration)) {
			mGridNumX = gridNumX;
			mGridNumY = gridNumY;
			return true;
		}
		return false;
	}

	@Override
	public UIAction reverse() {
		return UIReverseTimeAction.obtain((UIActionInterval) clone());
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		UIGridBase targetGrid = target.getGrid();
		// A grid kept for reuse goes on from where the last grid action left it.
		if (targetGrid != null && targetGrid.getReuseGrid() > 0) {
			if (targetGrid.isActive() && targetGrid.getGridNumX() == mGridNumX
					&& targetGrid.getGridNumY() == mGridNumY) {
				targetGrid.reuse();
			} else {
				throw new UIRuntimeException("Invalid grid parameters!");
			}
		} else {
			if (targetGrid != null && targetGrid.isActive()) {
				targetGrid.setActive(false);
			}
			target.setGrid(getGrid());
			target.getGrid().setActive(true);
		}
	}
}
