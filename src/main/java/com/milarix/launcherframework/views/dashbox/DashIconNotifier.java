/*
 * Static wrapper around UINotificationCenter that maps each icon name to the notification key
 * "dash_icon_" + name. Registering both records the name and adds the observer, so that
 * isRegistered can answer. postNotification delivers an ItemInfo to the observers of that name.
 */
package com.milarix.launcherframework.views.dashbox;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

import java.util.ArrayList;

/**
 * 格子布局图标通知的注册与发送
 */
public class DashIconNotifier {
	/**
	 * A list rather than a set: registering a name twice adds two entries, and remove drops only
	 * one, so isRegistered stays true until every registration is undone.
	 */
	private static ArrayList<String> registeredKeys = new ArrayList<String>();
	
	public static void registerObserver(Object sender, UINotificationListener listener, String name) {
		registeredKeys.add(name);
		UINotificationCenter.getInstance().addObserver(sender, listener, "dash_icon_" + name, null);
	}
	
	public static boolean isRegistered(String name) {
		return registeredKeys.contains(name);
	}
	
	public static void unregisterObserver(Object sender, String name) {
		registeredKeys.remove(name);
		UINotificationCenter.getInstance().removeObserver(sender, "dash_icon_" + name);
	}
	
	public static void postNotification(String name, ItemInfo item) {
		// Posts whether or not anything is registered under this name.
		UINotificationCenter.getInstance().postNotification("dash_icon_" + name, item);
	}
}
