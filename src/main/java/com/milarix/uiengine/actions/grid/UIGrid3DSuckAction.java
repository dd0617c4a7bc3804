/*
 * Sucks a grid toward a point by moving each vertex from its original position straight at
 * mToPosition. start measures mMaxDistance as the distance from the point to the farthest corner
 * of the target's width-by-height rectangle. update then moves every vertex by mMaxDistance·dt
 * along its line to the point, clamped so it never overshoots. start must run before update: after
 * initialisation mMaxDistance is 0, and then no vertex would move.
 */
package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionGrid3D;
import com.milarix.uiengine.nodes.UINode;

public class UIGrid3DSuckAction extends UIActionGrid3D {
	/**
	 * Destination in the same coordinates as the grid vertices and the target's width and height.
	 */
	protected final Vector2 mToPosition = new Vector2();
	protected float mMaxDistance;

	public static UIGrid3DSuckAction obtain(final float duration, final int gridNumX, 
			final int gridNumY, final float x, final float y) {
		final UIGrid3DSuckAction action = obtain(UIGrid3DSuckAction.class);
        action.initWithDuration(duration, gridNumX, gridNumY, x, y);
        
		return action;
	}
	
	@Override
	public UIAction clone() {
		return obtain(mDuration, mGridNumX, mGridNumY, mToPosition.x, mToPosition.y);
	}
	
	protected boolean initWithDuration(final float duration, final int gridNumX, 
	        final int gridNumY, final float x, final float y) {
		final boolean result;
		
		if (super.initWithDuration(duration, gridNumX, gridNumY)) {
			// mMaxDistance is reset here and again in start, which measures it afresh from the
			// target's corners.
			mMaxDistance = 0;
			mToPosition.set(x, y);
			
			result = true;
		}
		else {
			result = false;
		}
		
		return result;
	}

	@Override
	public void start(final UINode target) {
		super.start(target);

		// measure the target position against each corner of the target
		final Vector2 v1 = Pools.obtain(Vector2.class);
		final Vector2 v2 = Pools.obtain(Vector2.class);
		
		// Keeps the largest of the four corner results, measured afresh on every start.
		// Both pooled vectors go back to the pool once measured.
		mMaxDistance = v1.set(mToPosition).dst(v2.set(0, 0));
		mMaxDistance = Math.max(mMaxDistance, v1.set(mToPosition).dst(v2.set(mTarget.getWidth(), 0)));
		mMaxDistance = Math.max(mMaxDistance, v1.set(mToPosition).dst(v2.set(mTarget.getWidth(), mTarget.getHeight())));
		mMaxDistance = Math.max(mMaxDistance, v1.set(mToPosition).dst(v2.set(0, mTarget.getHeight())));

		Pools.free(v1);
		Pools.free(v2);
	}

	@Override
	public void update(final float dt) {
		final Vector3 v = sVertexPosition;
		final Vector2 position = mToPosition;
		for (int i = 0; i <= mGridNumX; ++i) {
			for (int j = 0; j <= mGridNumY; ++j) {
				getOriginalVertex(i, j, v);

				// Absolute gaps; the side the vertex approaches from is chosen by the comparisons
				// below.
				final float deltaX = Math.abs(v.x - position.x);
				final float deltaY = Math.abs(v.y - position.y);

				// radius
				final float r = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

				// A vertex already on the point is skipped, avoiding division by zero.
				if (r > 0.0f) {
					// The step along each axis is delta·dt·mMaxDistance/r, so the total step
					// length is mMaxDistance·dt. For example, with mMaxDistance 200, a vertex 100
					// away (deltaX 60, deltaY 80) and dt 0.25: d is 2, dX is 30 and dY is 40,
					// which is a step of 50.
					final float d = mMaxDistance / r;
					final float dX = deltaX * dt * d;
					final float dY = deltaY * dt * d;

					if (v.x < position.x) {
						// x < x+dx
						v.x += dX;
						// Clamping stops at the point. By dt 1, every vertex no farther than
						// mMaxDistance has arrived there.
						v.x = Math.min(position.x, v.x);
					}
					else {
						v.x -= dX;
						v.x = Math.max(position.x, v.x);
					}

					if (v.y < position.y) {
						// y < y+dy
						v.y += dY;
						v.y = Math.min(position.y, v.y);
					}
					else {
						v.y -= dY;
						v.y = Math.max(position.y, v.y);
					}
				}
				// Every vertex is written, including those sitting on the point.
				setVertex(i, j, v);
			}
		}
		super.update(dt);
	}

}
