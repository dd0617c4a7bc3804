package com.milarix.uiengine.widgets.celllayout;

/**
 * A cell and the span of an item placed there.
 */
public class UICellAndSpan {
	public int x;
	public int y;
	public int spanX;
	public int spanY;

	public UICellAndSpan(int x, int y, int spanX, int spanY) {
		this.x = x;
		this.y = y;
		this.spanX = spanX;
		this.spanY = spanY;
	}
}
