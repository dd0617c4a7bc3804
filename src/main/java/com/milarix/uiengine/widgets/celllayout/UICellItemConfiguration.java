package com.milarix.uiengine.widgets.celllayout;

import java.util.LinkedHashMap;

/**
 * A placement of the items of a {@link UICellLayout} that makes room for a dragged item: where
 * each item goes, and where the dragged item lands.
 */
public class UICellItemConfiguration {
	public final LinkedHashMap<UICellView, UICellAndSpan> map = new LinkedHashMap<UICellView, UICellAndSpan>();
	public boolean mIsSolution;
	public int mDragViewX;
	public int mDragViewY;
	public int mDragViewSpanX;
	public int mDragViewSpanY;

	public void add(UICellView view, UICellAndSpan cellAndSpan) {
		map.put(view, cellAndSpan);
	}
}
