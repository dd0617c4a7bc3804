/*
 * Builds a per-component notification key from a ComponentName and uses it to add, remove or post
 * observers on the shared UINotificationCenter. All three methods derive the key the same way, so
 * a post reaches observers registered for the same package and class name.
 */
package com.milarix.launcherframework.smartmoving;

import android.content.ComponentName;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

/**
 * 按{@link ComponentName}注册、移除和发送智能挪动通知的工具类。
 */

public class SmartMoveNotifier {

	public static void addObserver(ComponentName componentName, Object observer, UINotificationListener listener, Object userData){
		// Example: package a.b with class a.b.Main gives the key smart_move_a.b_a.b.Main.
		String key = "smart_move_" + componentName.getPackageName() + "_" + componentName.getClassName();
		UINotificationCenter.getInstance().addObserver(observer, listener, key, userData);
	}
	
	public static void removeObserver(ComponentName componentName, Object observer) {
		String key = "smart_move_" + componentName.getPackageName() + "_" + componentName.getClassName();
		UINotificationCenter.getInstance().removeObserver(observer, key);
	}

	public static void postNotification(ComponentName componentName, Object actionData) {
		String key = "smart_move_" + componentName.getPackageName() + "_" + componentName.getClassName();
		UINotificationCenter.getInstance().postNotification(key,actionData);
	}

}
