package com.milarix.launcherframework.views.folder;

import com.android.launcher.sdk10.FolderInfo;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;

/**
 * Folder interface
 */
public interface FolderView extends UIDropTarget {

	/**
	 * Get the folder data
	 */
	public FolderInfo getFolderData();
	
	/**
	 * Notify the folder of an update
	 * @param update The data
	 */
	public void notifyUpdate(Object... update);
	
	/**
	 * Notify the folder of an event
	 * @param params The data
	 */
	public void notifyEvent(Object... params);
}
