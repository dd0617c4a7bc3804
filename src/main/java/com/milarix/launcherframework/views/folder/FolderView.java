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
	 * Close the folder if it is open
	 * @param update a single Boolean chooses the animated close (true, the default) or an
	 *               immediate one (false)
	 */
	public void close(Object... update);
	
	/**
	 * Open the folder (animated) if it is not open
	 * @param params The data
	 */
	public void open(Object... params);
}
