/*
 * Registers itself with the given drag layer and keeps a depth count changed by onDragEnter and
 * onDragExit. It logs an error through Gdx.app whenever a callback finds an unexpected depth:
 * start and end expect 0, enter must raise it to 1, and exit must drop it back to 0.
 */
package com.milarix.uiengine.widgets.draglayer;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.nodes.UINode;

/**
 * A debug class to ensure drag listener callbacks follow the drag-drop sequence.
 */
public final class UIDragEnforcer implements UIDragListener {
	private static final String TAG = "DragEnforcer";

    public UIDragEnforcer(UIDragLayer dragController) {
        dragController.addDragListener(this);
    }

    /**
     * Holds enter calls minus exit calls. Only those two methods change it, so one unmatched call
     * makes every later check log an error.
     */
    private int dragDepth;

    @Override
    public void onDragStart(UIDragSource source, UINode info, Object obj,
            int dragAction) {
        if (dragDepth != 0)
            Gdx.app.error(TAG, "onDragStart: Drag contract violated: " + dragDepth);
    }

    public void onDragEnter() {
        dragDepth++;
        if (dragDepth != 1)
            Gdx.app.error(TAG, "onDragEnter: Drag contract violated: " + dragDepth);
    }

    public void onDragExit() {
    	dragDepth--;
    	if (dragDepth != 0)
    		Gdx.app.error(TAG, "onDragExit: Drag contract violated: " + dragDepth);
    }

    @Override
    public void onDragEnd() {
        if (dragDepth != 0)
            Gdx.app.error(TAG, "onDragEnd: Drag contract violated: " + dragDepth);
    }
}
