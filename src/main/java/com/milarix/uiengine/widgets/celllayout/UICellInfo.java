package com.milarix.uiengine.widgets.celllayout;

/**
 * The cell last touched in a {@link UICellLayout} and the view there (null on an empty cell).
 */
public class UICellInfo {
	public UICellView mCellView;
	public int mCellX = -1;
	public int mCellY = -1;
	public int mSpanX;
	public int mSpanY;
	public int mScreen;
}
