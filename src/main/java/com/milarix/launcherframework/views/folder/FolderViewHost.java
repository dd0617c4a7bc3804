package com.milarix.launcherframework.views.folder;

/**
 * Folder view host
 */
public interface FolderViewHost {
	/**
	 * get folder view
	 * @return Folder view or null
	 */
	FolderView getFolderView();
}
