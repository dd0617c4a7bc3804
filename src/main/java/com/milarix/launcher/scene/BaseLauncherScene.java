package com.milarix.launcher.scene;

import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcherframework.scene.LauncherCallback;

public abstract class BaseLauncherScene implements LauncherCallback {

	
	
    /**
     * Subclasses bind the given game folder info together with its event listener.
     */
    protected abstract void bindGameFolder(GameFolderInfo mGameFolderInfo, FolderEventListener folderEventListener);
    
}
