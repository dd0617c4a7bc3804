package com.milarix.uiengine.utils;

/**
 * Integer rectangle given by its left, top, right and bottom edges.
 */
public class UIRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public UIRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int width() {
		return right - left;
	}

	public int height() {
		return bottom - top;
	}
}
