package com.milarix.launcher.views.dashfolder;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

import java.util.ArrayList;

/**
 * Each package gets the notification name "dash_folder_item_" plus the package. postItemUpdate
 * delivers an ItemInfo to the views registered for it.
 */
public class DashItemObservers {
	private static ArrayList<String> list = new ArrayList<String>();
	public static void register(Object tag, UINotificationListener target, String paramItem) {
		// Duplicates are kept and remove drops only one entry, so isObserved stays true until
		// every register has a matching unregister.
		list.add(paramItem);
		UINotificationCenter.getInstance().addObserver(tag, target, "dash_folder_item_" + paramItem, null);
	}
	
	public static boolean isObserved(String paramItem) {
		return list.contains(paramItem);
	}
	
	public static void unregister(Object tag, String paramItem) {
		list.remove(paramItem);
		UINotificationCenter.getInstance().removeObserver(tag, "dash_folder_item_" + paramItem);
	}
	
	public static void postItemUpdate(String paramItem, ItemInfo param) {
		UINotificationCenter.getInstance().postNotification("dash_folder_item_" + paramItem, param);
	}
	
}
