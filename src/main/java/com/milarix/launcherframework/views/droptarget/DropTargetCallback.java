package com.milarix.launcherframework.views.droptarget;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.milarix.launcherframework.nodes.AppWidgetNode;

/**
 * Callbacks a drop target uses to report workspace item changes and dropped widgets, and to ask
 * whether dropping is allowed.
 */
public interface DropTargetCallback
{
    void onWorkspaceItemChanged(final FolderInfo info);

    void onDragDropped(AppWidgetNode widget, LauncherAppWidgetInfo info);

    boolean canDrop();
}
