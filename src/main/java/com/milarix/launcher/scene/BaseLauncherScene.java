package com.milarix.launcher.scene;

import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcherframework.scene.LauncherCallback;

public abstract class BaseLauncherScene implements LauncherCallback {

	
	
    /**
     * Subclasses show the dialog that asks whether to delete the given game folder; the listener
     * is told the outcome.
     */
    protected abstract void showGameFolderDeleteDialog(GameFolderInfo mGameFolderInfo, FolderEventListener folderEventListener);
    
}
