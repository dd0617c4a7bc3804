/*
 * Routes item updates to views by package. register subscribes a listener to the name
 * "dash_folder_item_" plus the package, postItemUpdate posts an ItemInfo under that name, and a
 * static list of packages answers isObserved.
 */
package com.milarix.launcher.views.dashfolder;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

import java.util.ArrayList;

public class DashItemObservers {
	/**
	 * Can hold duplicates. unregister removes one occurrence, so a package stays observed until
	 * each register call has a matching unregister.
	 */
	private static ArrayList<String> list = new ArrayList<String>();
	public static void register(Object tag, UINotificationListener target, String packageName) {
		list.add(packageName);
		UINotificationCenter.getInstance().addObserver(tag, target, "dash_folder_item_" + packageName, null);
	}
	
	public static boolean isObserved(String packageName) {
		return list.contains(packageName);
	}
	
	public static void unregister(Object tag, String packageName) {
		list.remove(packageName);
		UINotificationCenter.getInstance().removeObserver(tag, "dash_folder_item_" + packageName);
	}
	
	public static void postItemUpdate(String packageName, ItemInfo info) {
		UINotificationCenter.getInstance().postNotification("dash_folder_item_" + packageName, info);
	}
	
}
