package com.milarix.uiengine.widgets.celllayout;

import com.milarix.uiengine.nodes.UIView;

/**
 * Holds the cell views of a {@link UICellLayout}; its origin is the lower left corner of the
 * first cell. A touch on a cell view that takes touches goes to that view; any other touch stays
 * with the layout.
 */
public class UICellContainer extends UIView {
	public UICellContainer() {
		enableTouch();
		mTouchMode = TouchMode.CHILDREN_ONLY;
	}
}
