package com.milarix.launcherframework.notification;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

/**
 * Notifications for one component, keyed by the component's string (ComponentName.toString()).
 * Icon views observe their component: an app change reloads them, an unread count or intent is
 * shown by the views that carry a sign.
 */
public class NotificationNotifier {

	public static void addNotificationObserver(Object observer, UINotificationListener listener, String component) {
		UINotificationCenter.getInstance().addObserver(observer, listener, "notification_" + component, null);
	}

	public static void removeNotificationObserver(Object observer, String component) {
		UINotificationCenter.getInstance().removeObserver(observer, "notification_" + component);
	}

	/**
	 * Posts data to the observers of one component.
	 */
	public static void postNotification(String component, Object data) {
		UINotificationCenter.getInstance().postNotification("notification_" + component, data);
	}
}
