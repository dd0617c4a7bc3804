package com.milarix.uiengine.widgets.celllayout;

import com.milarix.uiengine.nodes.UIView;

/**
 * Holds the cell views of a {@link UICellLayout}; its origin is the lower left corner of the
 * first cell. It has no size of its own; it takes touches and hitSelf returns itself, so every
 * touch inside the cell layout reaches the cell views.
 */
public class UICellContainer extends UIView {
	public UICellContainer() {
		enableTouch();
	}

	@Override
	protected UIView hitSelf(float x, float y, boolean touchDown) {
		return this;
	}
}
