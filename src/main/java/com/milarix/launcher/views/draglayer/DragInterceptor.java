package com.milarix.launcher.views.draglayer;

/**
 * Asked by ScrollDragLayer on each drag move: while it answers true, the layer drops its own
 * scroll tracking and leaves the touch to others.
 */
public interface DragInterceptor {
	boolean isIntercepting();
}
