/*
 * Replaces the cell layout's drag-outline animations with immediate opacity changes: half opacity
 * when the outline comes in, fully transparent when it goes out, and no action object is returned
 * in either case.
 */
package com.milarix.launcherframework.views;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.animator.UICellDefaultAnimationCreator;

public class DragOutlineAnimationCreator extends UICellDefaultAnimationCreator {
	@Override
	public UIAction connectDragOutlineInAnimation(UINode dragOutline) {
        if (dragOutline != null) {
            dragOutline.setOpacity(0.5f);
        }
		return null;
	}
	
	@Override
	public UIAction connectDragOutlineOutAnimation(UINode dragOutline) {
        if (dragOutline != null) {
            dragOutline.setOpacity(0);
        }
		return null;
	}
}
