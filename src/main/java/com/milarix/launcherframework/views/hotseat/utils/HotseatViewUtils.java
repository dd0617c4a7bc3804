package com.milarix.launcherframework.views.hotseat.utils;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.hotseat.ShortcutIconView;

/**
 * Hotseat icons and the hotseat's placeholder item. The placeholder (the target item) points at
 * the launcher itself: it is never launched or dragged, a tap on it clears the hotseat callback.
 */
public class HotseatViewUtils {
	private static final String TARGET_PACKAGE = "com.milarix.launcher3.changhong";
	private static final String TARGET_CLASS = "com.milarix.launcher.LiveLauncher";

	/**
	 * An icon sized to the hotseat icon size, bound to the item.
	 */
	public static LauncherIconView createHotseatIcon(ShortcutItemInfo info, int iconWidth, int iconHeight) {
		ShortcutIconView iconView = new ShortcutIconView(iconWidth, iconHeight);
		iconView.setItemInfo(info);
		return iconView;
	}

	/**
	 * The placeholder that a hotseat without saved items shows.
	 */
	public static ShortcutItemInfo createTargetItem() {
		ShortcutItemInfo info = new ShortcutItemInfo();
		info.itemType = 1;
		info.container = -101;
		info.title = "";
		info.intent = new Intent(Intent.ACTION_MAIN);
		info.intent.setComponent(new ComponentName(TARGET_PACKAGE, TARGET_CLASS));
		return info;
	}

	public static boolean isTargetPackage(String packageName) {
		return TARGET_PACKAGE.equals(packageName);
	}

	public static boolean isTargetPackageItem(ShortcutItemInfo info) {
		return info != null && info.intent != null && info.intent.getComponent() != null
				&& isTargetPackage(info.intent.getComponent().getPackageName());
	}
}
