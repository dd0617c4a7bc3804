package com.milarix.uiengine.widgets.draglayer;

import com.milarix.uiengine.nodes.UINode;

/**
 * Told when a drag starts and ends on a {@link UIDragLayer}.
 */
public interface UIDragListener {
	void onDragStart(UIDragSource source, UINode dragNode, Object info, int dragAction);

	void onDragEnd();
}
