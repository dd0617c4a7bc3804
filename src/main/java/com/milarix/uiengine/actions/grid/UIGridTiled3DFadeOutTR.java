package com.milarix.uiengine.actions.grid;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionGrid;
import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.grid.UIGridTiled3D;

import java.util.Arrays;

/**
 * Fades the target out tile by tile toward the top right: a front sweeps from the bottom left
 * corner to the top right one, and the tiles it has passed shrink toward their centres.
 */
public class UIGridTiled3DFadeOutTR extends UIActionGrid {
	protected final float[] mTile = new float[4 * UIGridTiled3D.VERTEX_SIZE];

	/**
	 * Creates the fade out action
	 * @param duration duration seconds
	 * @param gridNumX division of x-axis
	 * @param gridNumY division of y-axis
	 * @return {@link UIGridTiled3DFadeOutTR}
	 */
	public static UIGridTiled3DFadeOutTR obtain(float duration, int gridNumX, int gridNumY) {
		UIGridTiled3DFadeOutTR action = obtain(UIGridTiled3DFadeOutTR.class);
		action.initWithDuration(duration, gridNumX, gridNumY);
		return action;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mGridNumX, mGridNumY);
	}

	@Override
	public UIGridBase getGrid() {
		return new UIGridTiled3D(mTarget, mGridNumX, mGridNumY);
	}

	/**
	 * The size left to the tile at x,y, from 0 (gone) to 1 (whole). A tile is whole while its
	 * diagonal x + y is beyond the front that sweeps from the bottom left to the top right.
	 */
	protected float testFunc(int x, int y, float time) {
		float front = (mGridNumX + mGridNumY) * time;
		if (front == 0) {
			return 1.0f;
		}
		return (float) Math.pow((x + y) / front, 6);
	}

	@Override
	public void update(float time) {
		UIGridTiled3D grid = (UIGridTiled3D) mTarget.getGrid();
		float halfStepX = grid.getGridStepWidth() / 2;
		float halfStepY = grid.getGridStepHeight() / 2;
		float[] tile = mTile;
		for (int i = 0; i < mGridNumX; i++) {
			for (int j = 0; j < mGridNumY; j++) {
				float size = testFunc(i, j, time);
				grid.getOriginalTile(i, j, tile);
				if (size <= 0) {
					// A tile with no size is not drawn.
					Arrays.fill(tile, 0);
				} else if (size < 1) {
					// Each corner moves toward the centre by the part of half a step the tile has
					// lost.
					float dx = halfStepX * (1 - size);
					float dy = halfStepY * (1 - size);
					tile[UIGridTiled3D.X1] += dx;
					tile[UIGridTiled3D.Y1] += dy;
					tile[UIGridTiled3D.X2] -= dx;
					tile[UIGridTiled3D.Y2] += dy;
					tile[UIGridTiled3D.X3] += dx;
					tile[UIGridTiled3D.Y3] -= dy;
					tile[UIGridTiled3D.X4] -= dx;
					tile[UIGridTiled3D.Y4] -= dy;
				}
				grid.setTile(i, j, tile);
			}
		}
		super.update(time);
	}
}
