/*
 * Static pass-throughs to the shared UINotificationCenter instance for adding, posting and
 * removing observers by notification id. postNotification sends the id itself as the
 * notification's attached object.
 */
package com.milarix.launcherframework.desktopsetting;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

public class SettingsNotifier {
	public static void addObserver(Object observer, UINotificationListener listener, String notificationId, Object object) {
		UINotificationCenter.getInstance().addObserver(observer, listener, notificationId, object);
	}

	public static void postNotification(String notificationId) {
		UINotificationCenter.getInstance().postNotification(notificationId, notificationId);
	}

	public static void removeObserver(Object observer, String notificationId) {
		UINotificationCenter.getInstance().removeObserver(observer, notificationId);
	}
}
