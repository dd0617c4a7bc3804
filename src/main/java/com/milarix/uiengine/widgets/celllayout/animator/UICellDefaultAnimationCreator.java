package com.milarix.uiengine.widgets.celllayout.animator;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIFadeToAction;
import com.milarix.uiengine.nodes.UINode;

/**
 * Makes the actions a cell layout runs on the outline that shows where a dragged item would land:
 * it fades in half transparent and fades out. A null action means nothing is run.
 */
public class UICellDefaultAnimationCreator {
	protected static final float DRAG_OUTLINE_DURATION = 0.2f;

	public UIAction connectDragOutlineInAnimation(UINode dragOutline) {
		return UIFadeToAction.obtain(DRAG_OUTLINE_DURATION, 0.5f);
	}

	public UIAction connectDragOutlineOutAnimation(UINode dragOutline) {
		return UIFadeOutAction.obtain(DRAG_OUTLINE_DURATION);
	}
}
