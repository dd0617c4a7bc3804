package com.milarix.launcher.views.homescreen;

import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.homescreen.EmptyHomeScreenHost;

public abstract class HomeScreenFolderBase extends EmptyHomeScreenHost{
	
	/**
	 * Subclasses supply the scene's folder callback, which MiHomeScreen hands to a dash folder it opens.
	 */
	protected abstract FolderCallback getFolderCallback();
	/**
	 * Has the launcher ask whether to delete the given game folder; the listener is told the outcome.
	 */
	protected abstract void showGameFolderDeleteDialog(GameFolderInfo info,FolderEventListener callback);
}
