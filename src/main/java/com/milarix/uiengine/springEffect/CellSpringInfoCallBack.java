package com.milarix.uiengine.springEffect;

/**
 * Moves the node of one cell to the place the spring scroller computed.
 */
public interface CellSpringInfoCallBack {
	/**
	 * @param dis the x of the cell (horizontal scrolling)
	 * @param dir the distance of the cell from the top of the area (vertical scrolling)
	 */
	void setValue(float dis, float dir);
}
