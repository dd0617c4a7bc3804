/*
 * Implements DropTargetCallback with handlers that do nothing and a canDrop that always returns
 * false.
 */
package com.milarix.launcher.views.droptarget;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.views.droptarget.DropTargetCallback;

public class EmptyDropTargetCallback implements DropTargetCallback {

	@Override
	public void onWorkspaceItemChanged(FolderInfo folderInfo) {
		
	}

	@Override
	public void onDragDropped(AppWidgetNode appWidgetView,
			LauncherAppWidgetInfo appWidgetInfo) {
		
	}

	/**
	 * With this returning false, DropTargetBar.onDragStart never calls showFor, so the bar stays
	 * hidden during drags.
	 */
	@Override
	public boolean canDrop() {
		return false;
	}

	public void onGameFolderDrop(GameFolderInfo mFolderInfo,
			FolderEventListener mEventLsn) {
		
	}

}
