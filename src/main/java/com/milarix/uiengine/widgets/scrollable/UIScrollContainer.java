package com.milarix.uiengine.widgets.scrollable;

import com.milarix.uiengine.nodes.UIView;

/**
 * The node a {@link UIScrollView} moves: it holds the scrollable children. It has no size of its
 * own; hitSelf returns itself, so every touch inside the scroll view reaches the children.
 */
public class UIScrollContainer extends UIView {
	public UIScrollContainer() {
		setSize(0, 0);
	}

	@Override
	protected UIView hitSelf(float x, float y, boolean touchDown) {
		return this;
	}
}
