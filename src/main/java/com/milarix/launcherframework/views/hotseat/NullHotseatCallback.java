/*
 * Implements every HotseatCallback method with an empty body or a constant result; no method keeps
 * state or reads its arguments, so repeated calls always give the same answer.
 */
package com.milarix.launcherframework.views.hotseat;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.launcherframework.views.folder.FolderViewHost;

/**
 * No-op callback: every action does nothing and every query answers 0, null or false. As a result
 * isFolderOpened never reports an open folder and the icon size is 0 by 0.
 */
public class NullHotseatCallback implements HotseatCallback {

	@Override
	public void onDropCompleted(Object... args) {
	}

	@Override
	public void onDragEnter(Object... args) {
	}

	@Override
	public void onDragExit(Object... args) {
	}

	@Override
	public void onDestroy(Object... args) {
	}

	@Override
	public void onDragOver(Object... args) {
	}

	@Override
	public void onAcceptDrop(Object... args) {
	}

	@Override
	public void onDragStart(Object... args) {
	}

	@Override
	public void onDragEnd(Object... args) {
	}

	@Override
	public int getIconWidth() {
		// HotseatPanel sizes icon shapes, folder icons and default hotseat icons from this value,
		// so under this callback they are built with a width of 0.
		return 0;
	}

	@Override
	public int getIconHeight() {
		return 0;
	}

	@Override
	public FolderViewHost addFolder(long screen, int position, int x, int y,
			Object... args) {
		// A caller that uses the returned folder host gets null here for any screen, position or
		// arguments.
		return null;
	}

	@Override
	public FolderViewHost createFolder(UserFolderInfo folderInfo,
			long screen, int position, int x, int y, Object... args) {
		// Like addFolder, this always returns null, whatever folderInfo is passed.
		return null;
	}

	@Override
	public void openFolder(FolderViewHost folderView, Object... args) {

	}

	@Override
	public void closeOpenFolder(Object... args) {

	}

	@Override
	public boolean isFolderOpened(Object... args) {
		return false;
	}

	@Override
	public void addUserFolder(FolderInfo userFolderInfo) {

	}

	@Override
	public FolderInfo findFolderInfo(long folerID) {
		// Any folder id, known or unknown, gets null.
		return null;
	}

	@Override
	public void hideDropTarget(boolean animate, Object... args) {

	}

	@Override
	public void onClear(Object... args) {

	}

	@Override
	public void prepareDrop(Object... args) {

	}

	@Override
	public boolean isLocked(Object... args) {
		return false;
	}

	@Override
	public boolean isDragging(Object... args) {
		return false;
	}

	@Override
	public CustomTrueTypeFont getFont() {
		// No font is supplied, so any caller reading getFont gets null.
		return null;
	}

}
