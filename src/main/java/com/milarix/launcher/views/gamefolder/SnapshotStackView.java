package com.milarix.launcher.views.gamefolder;

import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;

/**
 * The snapshot stack view
 */
public class SnapshotStackView extends UIView {
	
	private float lastSnapshotY;

	/**
	 * Stacks nodes upward from y 0. Heights 100 and 100 with space 10 place them at 0 and 110, for
	 * a height of 210. An empty list gives height -space and lastSnapshotY 0.
	 */
	public SnapshotStackView(ArrayList<UINode> snapShots, float width, float space) {
		float sprite_y = 0.0F;
		for (UINode snapshot : snapShots) {
			snapshot.setAnchorPoint(0.0F, 0.0F);
			snapshot.setPosition(0, sprite_y);
			addChild(snapshot);
			
			// Sprite layout starting from the bottom
			lastSnapshotY = sprite_y;
			sprite_y = lastSnapshotY + snapshot.getHeight() + space;
		}
		
		// On the last screenshot, the interval at the top is not needed, so subtract the interval height.
		setSize(width, sprite_y - space);
	}
	
	public float getLastSnapshotY() {
		return lastSnapshotY;
	}

}
