/*
 * Curls the grid like a turning page. Each original vertex is wrapped onto a cone: the apex, ys,
 * slides downward as progress grows, and the cone angle a narrows from π/2 toward 0. The new x, y
 * and z come from the vertex's distance to the apex and its angle around the cone. Depth is kept
 * at 0.5 or more.
 */
package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionGrid3DPageTurn;

public class UIGrid3DPageTurnAction extends UIActionGrid3DPageTurn {

	/**
	 * Allocates and initializes the action with a duration and grid size.
	 */
	public static UIGrid3DPageTurnAction obtain(final float duration, final int gridNumX, final int gridNumY) {
		final UIGrid3DPageTurnAction action = obtain(UIGrid3DPageTurnAction.class);
		action.initWithDuration(duration, gridNumX, gridNumY);
		return action;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mGridNumX, mGridNumY);
	}

	@Override
	public void update(float dt) {
		// Spine stays 0 until progress 0.25, so ys holds at -100. At dt 0.5, spine is 0.25 and ys
		// is -100 - 0.0625·500 = -131.25.
		final float spine = Math.max(0, dt - 0.25f);
		final float ys = -100.0f - spine * spine * 500.0f;

		final float PI = (float) Math.PI;
		// At dt 0, a is π/2. At dt 0.25, sqrt gives 0.5 and a is π/4. At dt 1, a is 0.
		final float a = -PI / 2.0f * (float) Math.sqrt(dt) + PI / 2.0f;
		final float sina = (float) Math.sin(a);
		final float cosa = (float) Math.cos(a);
		final float sinTheta = sina;

		for (int i = 0; i <= mGridNumX; ++i) {
			for (int j = 0; j <= mGridNumY; ++j) {
				Vector3 ver = sVertexPosition;
				getOriginalVertex(i, j, ver);

				final float R = (float) Math.sqrt(ver.x * ver.x
						+ ((ver.y - ys) * (ver.y - ys)));
				// R is the vertex's distance from the apex at (0, ys), and r is that distance
				// projected by the cone's angle.
				final float r = R * sinTheta;
				final float alpha = (float) Math.asin(ver.x / R) / sinTheta;
				final float cosAlpha = (float) Math.cos(alpha);

				if (alpha <= Math.PI) {
					ver.x = (float) (r * Math.sin(alpha));
				}
				else {
					ver.x = 0;
				}

				ver.y = R + ys - (1 - cosAlpha) * r * sina;
				ver.z = (1 - cosAlpha) * r * cosa / 7;
				// A floor on z keeps flat or negative results slightly raised.
				if (ver.z < 0.5f) {
					ver.z = 0.5f;
				}

				setVertex(i, j, ver);
			}
		}

		super.update(dt);
	}
}
