/*
 * Wraps an AppStubFolder as a launcher shortcut item, so a remote folder can sit on the home
 * screen like an app icon. The constructor copies the folder name into the title. It also builds a
 * component from the folder id, and DashFolderUtils.isDashFolderShortcut recognizes that component
 * by its package prefix and class. getIcon first tries a texture built from iconBitmap, then a
 * cached texture that is still live. Otherwise it falls back to the theme folder texture from
 * loadFolderIcon and sets iconNeedsRefresh whenever that fallback is used.
 */
package com.milarix.launcher.views.dashfolder;

import android.content.ComponentName;
import android.graphics.Bitmap;

import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.engine.framework.resources.ResourceManager;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;

public class DashFolderInfo extends ShortcutItemInfo {

	private AppStubFolder folder;
	
	public DashFolderInfo(AppStubFolder folder) {
		title = folder.getName();
		// Example: folder id 7 gives package "com.dash.folder7" with class "com.dash.lq", so each
		// folder id gets its own component.
		ComponentName cn = new ComponentName("com.dash.folder" + folder.getId(), "com.dash.lq");
		setComponent(cn);
		this.folder = folder;
		customIcon = true;
	}
	
	public AppStubFolder getFolder() {
		return folder;
	}
	
	public void setFolder(AppStubFolder folder) {
		this.folder = folder;
	}

	@Override
	public Texture getIcon(IconCache iconCache, TextureLoadListener iconObserver,
			boolean forceUpdateIcon) {
		Texture icon = null;
		// A recycled bitmap cannot be turned into a texture, so it is handled as if no bitmap were
		// set.
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			// The key joins the intent string and the title, so items with the same intent but
			// different titles get separate cache entries.
			String key = LauncherUtils.intentToString(intent) + title;
			this.icon = iconCache.getShortcutIconFromBitmap(key, iconBitmap, iconObserver, false);
			iconNeedsRefresh = false;
			// 缓存图标无效时使用默认的文件夹图标
			if (this.icon == null || this.icon.getTextureObjectHandle() <= 0) {
				this.icon = loadFolderIcon();
				iconNeedsRefresh = true;
			}
			icon = this.icon;
		} else if (this.icon != null && this.icon.getTextureObjectHandle() > 0) {
			icon = this.icon;
		} else {
			// The flag stays set because the icon shown is only the fallback.
			iconNeedsRefresh = true;
			icon = loadFolderIcon();
			this.icon = icon;
		}
		return icon;
	}
	
	/**
	 * Returns the shared "theme_folder_icon" texture when ResourceManager already has it.
	 * Otherwise it loads the bitmap, decorates it through IconManager and creates a texture under
	 * that same name. It returns null if the bitmap or the decorated bitmap is null.
	 */
	private Texture loadFolderIcon() {
		Texture loadIcon = null;
		ResourceManager resMgr = ResourceManager.getInstance();
		// 优先使用主题缓存的icon
		if (resMgr.hasTexture("theme_folder_icon")) {
			loadIcon = resMgr.getTexture("theme_folder_icon");
		} else {
			IconManager iconMgr = IconManager.getInstance();
			Bitmap bmp = resMgr.loadIcon("theme_folder_icon").bitmap;
			Bitmap decorIcon = bmp != null ? iconMgr.decorateIcon(bmp) : null;
			loadIcon = decorIcon != null ? resMgr.createTexture("theme_folder_icon", decorIcon) : null;
		}
		return loadIcon;
	}
	
}
