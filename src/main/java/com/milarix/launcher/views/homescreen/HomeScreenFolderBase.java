package com.milarix.launcher.views.homescreen;

import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.homescreen.EmptyHomeScreenHost;

public abstract class HomeScreenFolderBase extends EmptyHomeScreenHost{
	
	/**
	 * Subclasses supply the folder view.
	 */
	protected abstract FolderCallback createFolderView();
	/**
	 * Binds folder data together with the listener that receives its events.
	 */
	protected abstract void onBindFolder(GameFolderInfo info,FolderEventListener callback);
}
