package com.milarix.uiengine.widgets.celllayout;

import com.milarix.uiengine.nodes.UIView;

/**
 * Holds the cell views of a {@link UICellLayout}; its origin is the lower left corner of the
 * first cell.
 */
public class UICellContainer extends UIView {
}
