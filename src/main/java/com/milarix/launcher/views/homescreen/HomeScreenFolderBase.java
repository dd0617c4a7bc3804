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
	 * Binds folder data together with the listener that receives its events.
	 */
	protected abstract void onBindFolder(GameFolderInfo info,FolderEventListener callback);
}
