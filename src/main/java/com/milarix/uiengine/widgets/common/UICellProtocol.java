package com.milarix.uiengine.widgets.common;

import com.milarix.uiengine.nodes.UINode;

/**
 * A page laid out as a grid of cells. Barrels and the page control use it to reach the node that
 * sits in a given column and row.
 */
public interface UICellProtocol {
	/** Number of columns. */
	int getCountX();

	/** Number of rows. */
	int getCountY();

	/** The node covering the cell (col, row), or null when the cell is empty. */
	UINode getChildAt(int col, int row);
}
