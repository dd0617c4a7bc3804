package com.milarix.launcher.views.gamefolder;

import com.milarix.launcherframework.views.folder.FolderCallback;

/**
 * A folder callback that is told when the game folder opens.
 */
public interface GameFolderCallback extends FolderCallback {
	void onGameFolderEvent();
}
