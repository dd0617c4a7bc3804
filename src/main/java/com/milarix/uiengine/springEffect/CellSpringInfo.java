package com.milarix.uiengine.springEffect;

/**
 * One cell moved by a {@link CellSpringScroller}: its cell and span, and the callback that moves
 * its node.
 */
public class CellSpringInfo {
	public int mCellx;
	public int mCelly;
	public int mSpanx = 1;
	public int mSpany = 1;
	public CellSpringInfoCallBack mSpringInfoCallBack;
}
