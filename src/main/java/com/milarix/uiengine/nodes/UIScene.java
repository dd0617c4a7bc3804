/*
 * Root node that fills the screen and hit-tests its children from the highest index down, falling
 * back to itself.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

/**
 * 场景节点，是所有节点的根节点。
 */
public class UIScene extends UINode {
	private static final Vector2 tempPoint = new Vector2();

	/**
	 * 场景节点。尺寸为屏幕分辨率，锚点为(0.5, 0.5)。
	 */
	public UIScene() {
		mIgnoreAnchorPointForPosition = true;
		setAnchorPoint(0.5f, 0.5f);
		setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public UINode hit(float x, float y, boolean touchable) {
		UINode self = this;

		if (getChildrenCount() > 0) {
			ArrayList<UINode> children = getChildren();
			for (int i = getChildrenCount() - 1; i >= 0; --i) {
				UINode child = children.get(i);
				if ((child instanceof UIView) && (child.isRunning()) && (child.isVisible())) {
					if (((UIView) child).isTouchEnabled())
					{	
						// The shared point is reset from x and y for each child because the
						// conversion changes it in place.
						Vector2 tempPoint = UIScene.tempPoint.set(x, y);
						child.convertParentToNodeSpace(tempPoint);
						UINode childHitted = (UINode) child.hit(tempPoint.x, tempPoint.y, touchable);
						if (childHitted != null) {
							return childHitted;
						}
					}	
				}
			}
		}

		return self;
	}
}
