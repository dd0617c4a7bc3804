package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.nodes.UINode;

import java.util.function.Supplier;

/**
 * The base interval action of the grid effects.<br>
 * On start it gives the target a new active grid of mGridNumX by mGridNumY divisions, made by
 * {@link #getGrid()}, or reuses the target's grid while that grid still has reuses left.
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
	 * Builds the grid this action works on.
	 */
	public abstract UIGridBase getGrid();

	protected boolean initWithDuration(float duration, int gridNumX, int gridNumY) {
		if (super.initWithDuration(duration)) {
			mGridNumX = gridNumX;
			mGridNumY = gridNumY;
			return true;
		}
		return false;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		startGrid(target, mGridNumX, mGridNumY, this::getGrid);
	}

	/**
	 * Reuses the target's active grid of the same size while its reuse count is positive;
	 * otherwise the old grid is switched off and a new active one from the action replaces it.
	 */
	static void startGrid(UINode target, int gridNumX, int gridNumY, Supplier<UIGridBase> newGrid) {
		UIGridBase targetGrid = target.getGrid();
		if (targetGrid != null && targetGrid.getReuseGrid() > 0) {
			if (targetGrid.isActive() && targetGrid.getGridNumX() == gridNumX && targetGrid.getGridNumY() == gridNumY) {
				targetGrid.reuse();
			}
		} else {
			if (targetGrid != null && targetGrid.isActive()) {
				targetGrid.setActive(false);
			}
			UIGridBase grid = newGrid.get();
			target.setGrid(grid);
			grid.setActive(true);
		}
	}
}
