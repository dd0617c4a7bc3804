package com.milarix.uiengine.widgets.scrollable;

import com.milarix.uiengine.nodes.UIView;

/**
 * The node a {@link UIScrollView} moves: it holds the scrollable children. It has no size of its
 * own, so a touch between the children falls through to the scroll view.
 */
public class UIScrollContainer extends UIView {
	public UIScrollContainer() {
		setSize(0, 0);
	}
}
