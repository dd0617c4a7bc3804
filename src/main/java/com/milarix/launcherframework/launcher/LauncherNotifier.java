package com.milarix.launcherframework.launcher;

import android.content.ComponentName;

import com.milarix.launcher.TextureLoadListener;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

/**
 * Launcher-wide events under the single key "launcher_event". The icon cache observes them.
 */
public class LauncherNotifier {

	/**
	 * Asks the observers to forget a listener registered for a component, e.g. a disposed icon
	 * view still waiting for its texture.
	 */
	public static class ListenerRemoval {
		public final ComponentName componentName;
		public final TextureLoadListener listener;

		public ListenerRemoval(ComponentName componentName, TextureLoadListener listener) {
			this.componentName = componentName;
			this.listener = listener;
		}
	}

	public static void addObserver(Object observer, UINotificationListener listener, Object userData) {
		UINotificationCenter.getInstance().addObserver(observer, listener, "launcher_event", userData);
	}

	public static void removeObserver(Object observer) {
		UINotificationCenter.getInstance().removeObserver(observer, "launcher_event");
	}

	public static void postNotification(Object data) {
		UINotificationCenter.getInstance().postNotification("launcher_event", data);
	}
}
