package com.milarix.launcherframework.launcher;

import android.content.ComponentName;

import com.milarix.launcherframework.views.LauncherIconView;

/**
 * Takes the icon views that are disposed: the icon cache is told to drop each one as a listener of
 * its component's icon, so no texture is delivered to a dead view.
 */
public class IconViewCache {

	public static class CacheEntry {
		public LauncherIconView iconView;
		public ComponentName componentName;
	}

	public static void addToCache(CacheEntry entry) {
		if (entry.componentName != null) {
			LauncherNotifier.postNotification(new LauncherNotifier.ListenerRemoval(entry.componentName, entry.iconView));
		}
	}
}
