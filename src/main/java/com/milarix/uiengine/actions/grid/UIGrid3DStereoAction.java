/*
 * Raises the grid toward the viewer linearly with progress. Every vertex whose column and row
 * index are both nonzero gains 20·dt in z, reaching 20 at dt 1. The i = 0 column and j = 0 row
 * stay at their original depth, giving a stepped, stereo-like edge.
 */
package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionGrid3DPageTurn;

public class UIGrid3DStereoAction extends UIActionGrid3DPageTurn {

	public static UIGrid3DStereoAction obtain(final float duration, final int gridNumX, final int gridNumY) {
		final UIGrid3DStereoAction action = obtain(UIGrid3DStereoAction.class);
		action.initWithDuration(duration, gridNumX, gridNumY);

		return action;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mGridNumX, mGridNumY);
	}

	@Override
	protected boolean initWithDuration(final float duration, int gridNumX, final int gridNumY) {
		return super.initWithDuration(duration, gridNumX, gridNumY);
	}

	@Override
	public void update(final float dt) {
		for (int i = 0; i < (mGridNumX + 1); ++i) {
			for (int j = 0; j < (mGridNumY + 1); ++j) {
				final Vector3 v = new Vector3();
				getOriginalVertex(i, j, v);
				// The product is zero exactly when i or j is zero, which keeps those two edges
				// flat.
				if (i * j != 0) {
					v.z += 20.f * dt;
				}

				setVertex(i, j, v);
			}
		}
	}
}
