package com.milarix.launcherframework.views.hotseat;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.launcherframework.views.folder.FolderViewHost;

/**
 * Host that the hotseat reports to. getIconWidth and getIconHeight give the icon size used for
 * every icon and folder layout, and the varargs carry host-specific arguments.
 */
public interface HotseatCallback {
	int getIconWidth();
	int getIconHeight();
	
	void addUserFolder(FolderInfo userFolderInfo);
	FolderInfo findFolderInfo(long folderId);
	FolderViewHost addFolder(long screen, int position, int x, int y, Object...args);
	void openFolder(FolderViewHost folderView, Object...args);
	FolderViewHost createFolder(UserFolderInfo folderInfo, long screen, int position, int x, int y, Object...args);
	
	void hideDropTarget(boolean animate, Object...args);
	void closeOpenFolder(Object...args);
	boolean isFolderOpened(Object...args);
	CustomTrueTypeFont getFont();
	boolean isLocked(Object...args);
	boolean isDragging(Object...args);
	
	void onDropCompleted(Object...args);
	void onDragEnter(Object...args);
	void onDragExit(Object...args);
	void onDestroy(Object...args);

	void onDragOver(Object...args);
	void onAcceptDrop(Object...args);
	
	void onDragStart(Object...args);
	void onDragEnd(Object...args);
	void onClear(Object...args);

	/** A dragged item is about to be dropped on the hotseat. */
	void prepareDrop(Object...args);

}
