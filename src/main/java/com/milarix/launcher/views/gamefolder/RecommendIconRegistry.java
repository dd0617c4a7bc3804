/*
 * Keeps a process-wide list of keys and ties each key to a notification named "recommend_icon_"
 * plus the key. A view can register under a package name, be notified through post and be removed
 * with unregister, while contains only checks the list.
 */
package com.milarix.launcher.views.gamefolder;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

import java.util.ArrayList;

public class RecommendIconRegistry {
	
	/**
	 * Shared by all callers; add does not check for duplicates, and remove drops only the first
	 * match.
	 */
	private static ArrayList<String> recommendKeys = new ArrayList<String>();
	
	public static void register (Object target, UINotificationListener observer, String key) {
		recommendKeys.add(key);
		UINotificationCenter.getInstance().addObserver(target, observer, "recommend_icon_" + key, null);
	}
	
	public static boolean contains (String key) {
		return recommendKeys.contains(key);
	}
	
	public static void unregister (Object target, String name) {
		recommendKeys.remove(name);
		UINotificationCenter.getInstance().removeObserver(target, "recommend_icon_" + name);
	}
	
	public static void post (String key, ItemInfo itemInfo) {
		// Observers registered under key receive itemInfo as the user object.
		UINotificationCenter.getInstance().postNotification("recommend_icon_" + key, itemInfo);
	}

}
