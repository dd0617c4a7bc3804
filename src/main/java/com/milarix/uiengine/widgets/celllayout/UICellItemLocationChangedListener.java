package com.milarix.uiengine.widgets.celllayout;

/**
 * Told when a {@link UICellLayout} moved an item to another cell to make room for a drop.
 */
public interface UICellItemLocationChangedListener {
	void onItemLocationChanged(UICellView child, int fromCellX, int fromCellY, int toCellX, int toCellY);
}
