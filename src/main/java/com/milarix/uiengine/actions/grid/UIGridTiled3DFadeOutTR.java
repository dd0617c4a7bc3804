package com.milarix.uiengine.actions.grid;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionGrid;
import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.grid.UIGridTiled3D;

import java.util.Arrays;

/**
 * Fades the target out tile by tile toward the top right: the tiles shrink to their centres,
 * those nearest the bottom left corner first, and are gone at the end.
 */
public class UIGridTiled3DFadeOutTR extends UIActionGrid {
	private final float[] mCoords = new float[4 * UIGridTiled3D.VERTEX_SIZE];

	public static UIGridTiled3DFadeOutTR obtain(final float duration, final int gridNumX, final int gridNumY) {
		final UIGridTiled3DFadeOutTR action = obtain(UIGridTiled3DFadeOutTR.class);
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
	 * The share of its size a tile keeps at the given time: 1 or more keeps it whole, 0 hides it.
	 */
	protected float testFunc(int x, int y, float time) {
		final float n = (mGridNumX + mGridNumY) * time;
		if (n == 0.0f) {
			return 1.0f;
		}
		return (float) Math.pow((x + y) / n, 6);
	}

	@Override
	public void update(float time) {
		final UIGridTiled3D grid = (UIGridTiled3D) mTarget.getGrid();
		final float[] c = mCoords;
		for (int i = 0; i < mGridNumX; ++i) {
			for (int j = 0; j < mGridNumY; ++j) {
				final float distance = testFunc(i, j, time);
				if (distance == 0.0f) {
					Arrays.fill(c, 0.0f);
				} else {
					grid.getOriginalTile(i, j, c);
					if (distance < 1.0f) {
						final float dx = grid.getGridStepWidth() / 2.0f * (1.0f - distance);
						final float dy = grid.getGridStepHeight() / 2.0f * (1.0f - distance);
						c[UIGridTiled3D.X1] += dx;
						c[UIGridTiled3D.Y1] += dy;
						c[UIGridTiled3D.X2] -= dx;
						c[UIGridTiled3D.Y2] += dy;
						c[UIGridTiled3D.X3] += dx;
						c[UIGridTiled3D.Y3] -= dy;
						c[UIGridTiled3D.X4] -= dx;
						c[UIGridTiled3D.Y4] -= dy;
					}
				}
				grid.setTile(i, j, c);
			}
		}
		super.update(time);
	}
}
