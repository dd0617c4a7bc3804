package com.milarix.launcherframework.notification;

/**
 * Tells the icon views of a component that its app changed, so they load its icon again.
 */
public class NotificationHelper {

	public static void onAppChanged(String component) {
		NotificationNotifier.postNotification(component, component);
	}
}
