/*
 * Registers and removes a listener with the shared notification center under the
 * "language_changed" name, so a caller subscribes or unsubscribes with one call.
 */
package com.milarix.launcherframework.language;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

public class LanguageObservers {
	public static void addLanguageObserver(Object target, UINotificationListener observer, Object userObject) {
		UINotificationCenter.getInstance().addObserver(target, observer, "language_changed", userObject);
	}
	
	public static void removeLanguageObserver(Object target) {
		UINotificationCenter.getInstance().removeObserver(target, "language_changed");
	}
}
