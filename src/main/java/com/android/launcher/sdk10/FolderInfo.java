/*
 * Holds a folder's title, its pinyin form and an opened flag; clone and copy both produce a new
 * FolderInfo.
 */
package com.android.launcher.sdk10;

public class FolderInfo extends ItemInfo {

	public CharSequence title;

	public String pinyinTitle;

	boolean opened;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setPinyinTitle(String pinyinTitle) {
		this.pinyinTitle = pinyinTitle;
	}

	/**
	 * Copies only title and pinyinTitle; opened starts false on the copy.
	 */
	public FolderInfo copy() {
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.title = title;
		folderInfo.pinyinTitle = pinyinTitle;
		return folderInfo;
	}
}
