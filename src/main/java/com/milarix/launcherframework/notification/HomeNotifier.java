/*
 * Wraps the shared UINotificationCenter for the "key_home" notification. Observers register and
 * unregister under that key, and postHomeEvent posts it with null data, so listeners receive no
 * payload.
 */
package com.milarix.launcherframework.notification;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

public class HomeNotifier {

	/**
	 * 添加Home监听者，当前参数必须符合{@link UINotificationListener}要求
	 * @param observer
	 * @param listener
	 * @param userData
	 */
	public static void addHomeObserver(Object observer, UINotificationListener listener, Object userData) {
		UINotificationCenter.getInstance().addObserver(observer, listener, "key_home", userData);
	}

	/**
	 * 移除Home监听者
	 * @param observer
	 */
	public static void removeHomeObserver(Object observer) {
		// Unregisters the observer only for "key_home" and leaves its other registrations in
		// place.
		UINotificationCenter.getInstance().removeObserver(observer, "key_home");
	}
	
	/**
	 * 发送Home事件
	 */
	public static void postHomeEvent() {
		UINotificationCenter.getInstance().postNotification("key_home", null);
	}
}
