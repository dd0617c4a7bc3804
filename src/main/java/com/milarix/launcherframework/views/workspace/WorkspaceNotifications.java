/*
 * Routes new-install events through the shared UINotificationCenter singleton, so that posters and
 * observers use the same key string. An observer is added for a sender and later removed by
 * passing that sender with the same key. Each post carries the installed LauncherIconView as its
 * payload.
 */
package com.milarix.launcherframework.views.workspace;

import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

public class WorkspaceNotifications {
	public static void addNewInstallObserver(Object sender,
			UINotificationListener observer) {
		// The key here must match the one used in removeNewInstallObserver and
		// postNewInstallNotification, or the observer never receives these posts.
		UINotificationCenter.getInstance().addObserver(sender,
				observer, "key_workspace_new_install", null);
	}

	public static void removeNewInstallObserver(Object sender) {
		UINotificationCenter.getInstance().removeObserver(sender,
				"key_workspace_new_install");
	}

	public static void postNewInstallNotification(LauncherIconView view) {
		// The view passed here becomes the notification payload for every registered observer.
		UINotificationCenter.getInstance().postNotification(
				"key_workspace_new_install", view);
	}
}
