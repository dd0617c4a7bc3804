/*
 * Flips the grid vertically and back over the action's duration. Each vertex's y moves toward the
 * y of the mirrored row, mGridNumY - j, by a fraction that rises to 1 at the midpoint and falls
 * back to 0 at the end. x and z are left at their original values.
 */
package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionGrid3D;

public class UIGrid3DUpsideDownAction extends UIActionGrid3D {

	public static UIGrid3DUpsideDownAction obtain(final float duration, final int gridNumX, final int gridNumY) {
		final UIGrid3DUpsideDownAction action = obtain(UIGrid3DUpsideDownAction.class);
		action.initWithDuration(duration, gridNumX, gridNumY);

		return action;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mGridNumX, mGridNumY);
	}

	@Override
	protected boolean initWithDuration(final float duration, final int gridNumX, final int gridNumY) {
		return super.initWithDuration(duration, gridNumX, gridNumY);
	}

	@Override
	public void update(final float dt) {
		final float percent;
		// The fraction peaks at dt 0.5. Both dt 0.25 and dt 0.75 give 0.5, and dt 1 gives 0.
		if (dt < 0.5f) {
			percent = dt * 2;
		}
		else {
			percent = 1 - (dt - 0.5f) * 2;
		}

		for (int i = 0; i < (mGridNumX + 1); ++i) {
			for (int j = 0; j < (mGridNumY + 1); ++j) {
				final Vector3 v = new Vector3();
				getOriginalVertex(i, j, v);
				final Vector3 v2 = new Vector3();
				getOriginalVertex(i, mGridNumY - j, v2);

				// At percent 1, row j takes row mGridNumY - j's height. The middle row of an even
				// grid swaps with itself and stays put.
				v.y += (v2.y - v.y) * percent;

				setVertex(i, j, v);
			}
		}
	}
}
