/*
 * Posts "vertical_touch_intercept" through the shared UINotificationCenter, with true to enable
 * interception and false to disable it.
 */
package com.milarix.launcherframework.notification;

import com.milarix.uiengine.utils.UINotificationCenter;

public class VerticalTouchNotifier {

	public static void enableVerticalTouchIntercept() {
		UINotificationCenter.getInstance().postNotification("vertical_touch_intercept", true);
	}

	public static void disableVerticalTouchIntercept() {
		UINotificationCenter.getInstance().postNotification("vertical_touch_intercept", false);
	}

}
