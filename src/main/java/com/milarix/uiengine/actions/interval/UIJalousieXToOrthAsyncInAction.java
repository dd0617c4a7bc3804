package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.MathUtils;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.grid.UIGridTiled3D;
import com.milarix.uiengine.nodes.UINode;

/**
 * Shows a node like a venetian blind opening: the node is cut into horizontal slats that turn
 * about the x axis from edge-on to flat. The top slat starts first and each next one a step delay
 * later, so all slats end with the duration. start makes the node visible; stop takes the slats'
 * grid off the node.
 */
public class UIJalousieXToOrthAsyncInAction extends UIActionInterval {
	protected UINode mNode;
	protected int mStepCount;
	protected float mStepDelay;
	protected final float[] mTile = new float[4 * UIGridTiled3D.VERTEX_SIZE];

	/**
	 * Creates the jalousie action
	 * @param duration duration seconds
	 * @param node the node cut into slats
	 * @param stepCount the number of slats
	 * @param stepDelay the delay in seconds between the starts of two slats
	 * @return {@link UIJalousieXToOrthAsyncInAction}
	 */
	public static UIJalousieXToOrthAsyncInAction obtain(float duration, UINode node, int stepCount, float stepDelay) {
		UIJalousieXToOrthAsyncInAction result = obtain(UIJalousieXToOrthAsyncInAction.class);
		result.initWithDuration(duration, node, stepCount, stepDelay);
		return result;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mNode, mStepCount, mStepDelay);
	}

	@Override
	protected void free() {
		mNode = null;
		super.free();
	}

	/**
	 * The angle of a slat against the screen, 0 flat and 90 edge-on.
	 * @param part how far the slat has turned, from 0 to 1
	 */
	protected float getAngle(float part) {
		return 90.0f * (1.0f - part);
	}

	protected boolean initWithDuration(float duration, UINode node, int stepCount, float stepDelay) {
		if (super.initWithDuration(duration)) {
			mNode = node;
			mStepCount = stepCount;
			mStepDelay = stepDelay;
			return true;
		}
		return false;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		mNode.setGrid(new UIGridTiled3D(mNode, 1, mStepCount));
		mNode.getGrid().setActive(true);
		mNode.setVisible(true);
	}

	@Override
	public void stop() {
		mNode.setGrid(null);
		super.stop();
	}

	@Override
	public void update(float percentage) {
		UIGridTiled3D grid = (UIGridTiled3D) mNode.getGrid();
		if (grid != null) {
			// Each slat turns in what is left of the duration after the last slat's delay.
			float turnTime = Math.max(mDuration - (mStepCount - 1) * mStepDelay, Float.MIN_VALUE);
			float time = percentage * mDuration;
			for (int j = 0; j < mStepCount; j++) {
				// Tile 0 is the bottom slat, so the top one has no delay.
				float delay = (mStepCount - 1 - j) * mStepDelay;
				float angle = getAngle(MathUtils.clamp((time - delay) / turnTime, 0.0f, 1.0f));

				// The slat turns about its centre line: its edges come closer in y and part in z.
				float[] tile = mTile;
				grid.getOriginalTile(0, j, tile);
				float half = (tile[UIGridTiled3D.Y3] - tile[UIGridTiled3D.Y1]) / 2.0f;
				float centre = tile[UIGridTiled3D.Y1] + half;
				float y = half * MathUtils.cosDeg(angle);
				float z = half * MathUtils.sinDeg(angle);
				tile[UIGridTiled3D.Y1] = tile[UIGridTiled3D.Y2] = centre - y;
				tile[UIGridTiled3D.Y3] = tile[UIGridTiled3D.Y4] = centre + y;
				tile[UIGridTiled3D.Z1] = tile[UIGridTiled3D.Z2] = z;
				tile[UIGridTiled3D.Z3] = tile[UIGridTiled3D.Z4] = -z;
				grid.setTile(0, j, tile);
			}
		}
		super.update(percentage);
	}
}
