/*
 * Holds the game folder's model: item type 1020 and a title localised from
 * "___game_folder_name___" when an application context exists, otherwise "Game". copy builds a new
 * instance with the same position, container, rank and title, and copies the shortcut contents;
 * clone delegates to copy.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.Context;

import com.milarix.uiengine.Gdx;
import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.launcherframework.language.LanguageStrings;

public class GameFolderInfo extends UserFolderInfo {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	public GameFolderInfo( ) {
		super();

		itemType = 1020;

		// Default title
		String title = "Game";
		
		// The title keeps its default when Gdx.cntx or its application context is null.
		if( Gdx.cntx != null ){
		    Context context = (Context) Gdx.cntx.getApplicationContext();
	        if (context != null) {
	            title = LanguageStrings.getLocalizedString(context, "___game_folder_name___");
	        }
		}

		setTitle(title);
	}

	@Override
	public FolderInfo copy() {
		// The new instance runs the constructor, so it gets a fresh localised title, which is then
		// replaced by this folder's title.
		GameFolderInfo folderInfo = new GameFolderInfo();

		folderInfo.cellX = cellX;
		folderInfo.cellY = cellY;
		folderInfo.spanX = spanX;
		folderInfo.spanY = spanY;
		folderInfo.screen = screen;

		folderInfo.itemType = itemType;
		folderInfo.container = container;
		folderInfo.rank = rank;
		folderInfo.title = title;
		// Only AppShortcutInfo items whose visible flag is false and all ShortcutItemInfo items
		// are copied, each as a new ShortcutItemInfo; [visible app, hidden app, shortcut] yields
		// two items.
		for (ItemInfo appInfo : contents) {
			if (appInfo instanceof AppShortcutInfo) {
				if (!((AppShortcutInfo)appInfo).visible) {
					ShortcutItemInfo shortcutInfo = new ShortcutItemInfo((AppShortcutInfo)appInfo);
					folderInfo.contents.add(shortcutInfo);
				}
			} else if (appInfo instanceof ShortcutItemInfo) {
				ShortcutItemInfo shortcutInfo = new ShortcutItemInfo((ShortcutItemInfo)appInfo);
				folderInfo.contents.add(shortcutInfo);
			}
		}
		return folderInfo;
	}
}
