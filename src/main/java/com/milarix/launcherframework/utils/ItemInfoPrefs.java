/*
 * Remembers where a launcher item sat by storing its container, screen and cell coordinates in the
 * default SharedPreferences, keyed by its component name. saveItemInfo, loadItemInfo and
 * deleteItemInfo all derive the same key through keyFromComponent, so an item saved once can be
 * found and removed later. Items that are neither AppShortcutInfo nor ShortcutItemInfo, or that
 * have no component, are ignored. The stored value is a comma-separated string written by
 * saveItemInfo and parsed back by loadItemInfo in the same field order.
 */
package com.milarix.launcherframework.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.engine.framework.util.StringUtils;

/**
 * 应用属性保存类
 */
public class ItemInfoPrefs {

	/** 保存item info 至 SharedPreferences
	 * @param context
	 * @param info
	 */
	public static void saveItemInfo(Context context, ItemInfo info) {
		// Builds "container,screen,cellX,cellY"; for example, container 5, screen 2 and cell (1,3)
		// give "5,2,1,3".
		StringBuilder infoData = new StringBuilder();
		infoData.append(info.container + ",");
		infoData.append(info.screen + ",");
		infoData.append(info.cellX + ",");
		infoData.append(info.cellY);

		ComponentName componentName = null;
		if (info instanceof AppShortcutInfo) {
			componentName = ((AppShortcutInfo) info).getComponentName();
		} else if (info instanceof ShortcutItemInfo) {
			componentName = ((ShortcutItemInfo) info).getComponent();
		}

		// Nothing is written when no component name is available.
		if (componentName != null) {
			String key = keyFromComponent(componentName.toString());
			String value = infoData.toString();
			putPref(context, key, value);
		}
	}
	
	/** 获取compomentName对应的key
	 * @param oldKey
	 * @return
	 */
	private static String keyFromComponent(String oldKey) {
		// Takes the text between the first "{" and the last "}" of ComponentName.toString() and
		// swaps "/" for "_", so "ComponentInfo{com.a/com.a.Main}" becomes "com.a_com.a.Main".
		String newKey = oldKey.substring(oldKey.indexOf("{")+1, oldKey.lastIndexOf("}"));
		newKey = newKey.replace("/", "_");
		return newKey;
	}

	/** 获取item info
	 * @param context
	 * @param info
	 * @return
	 */
	public static ItemInfo loadItemInfo(Context context, ItemInfo info) {
		ComponentName componentName = null;
		if (info instanceof AppShortcutInfo) {
			componentName = ((AppShortcutInfo) info).getComponentName();
		} else if (info instanceof ShortcutItemInfo) {
			componentName = ((ShortcutItemInfo) info).getComponent();
		}

		if (componentName != null) {
			String key = keyFromComponent(componentName.toString());
			String value = getPref(context, key);
			// A missing or empty value gives null; a stored value with fewer than four parts or
			// non-numeric parts throws from the parsing below.
			if (!StringUtils.isEmpty(value)) {
				String[] array = value.split(",");
				// Returns a new ItemInfo that holds only the four position fields; the passed info
				// serves only to build the key and is left unchanged.
				ItemInfo savedInfo = new ItemInfo();
				savedInfo.container = Long.parseLong(array[0]);
				savedInfo.screen = Integer.parseInt(array[1]);
				savedInfo.cellX = Integer.parseInt(array[2]);
				savedInfo.cellY = Integer.parseInt(array[3]);
				return savedInfo;
		
			}
		}
		return null;
	}

	/** 删除指定Info
	 * @param context
	 * @param iteminfo
	 */
	public static void deleteItemInfo(Context context, ItemInfo iteminfo) {
		ComponentName componentName = null;
		if (iteminfo instanceof AppShortcutInfo) {
			componentName = ((AppShortcutInfo) iteminfo).getComponentName();
		} else if (iteminfo instanceof ShortcutItemInfo) {
			componentName = ((ShortcutItemInfo) iteminfo).getComponent();
		}

		if (componentName != null) {
			String key = keyFromComponent(componentName.toString());
			removePref(context, key);
		}
	}

	/**保存一个变更到sharedpreference中
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putPref(Context context, String key, String value) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}

	/**获取对应key值的sharedpreference
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getPref(Context context, String key) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when the key is absent.
		return sp.getString(key, null);
	}

	/**从sharedpreference中删除对应key的值
	 * @param context
	 * @param key
	 */
	public static void removePref(Context context, String key) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		// Removing a key that is absent leaves the preferences unchanged.
		editor.commit();
	}
}
