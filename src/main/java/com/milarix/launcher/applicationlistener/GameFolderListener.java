package com.milarix.launcher.applicationlistener;

import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcherframework.applicationlistener.LauncherSceneCallback;

/**
 * Hosts extend this to receive game folder delete requests. The adapter checks instanceof before
 * calling showGameFolderDeleteDialog.
 */
public abstract class GameFolderListener implements LauncherSceneCallback {

	protected abstract void showGameFolderDeleteDialog(final GameFolderInfo folder, final FolderEventListener listener);
}
