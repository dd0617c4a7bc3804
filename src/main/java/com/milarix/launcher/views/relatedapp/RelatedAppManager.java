/*
 * Lazily created singleton that reports whether the related-app view's content is visible and
 * calls refresh whenever a UI notification arrives.
 */
package com.milarix.launcher.views.relatedapp;

import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.uiengine.utils.UINotificationListener;

public class RelatedAppManager implements UINotificationListener {
	private RelatedAppInfo info;
	private static RelatedAppManager instance;
	private RelatedAppView view;

	private RelatedAppManager() {
		
	}

	public static synchronized RelatedAppManager getInstance() {
		if (instance == null) {
			instance = new RelatedAppManager();
		}
		return instance;
	}

	/**
	 * Releases the current instance and clears it, so the next getInstance call builds a fresh
	 * manager.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}
	
	private void release() {
		
	}

	public RelatedAppInfo getInfo() {
		return info;
	}

	@Override
	public void onReceive(Object obj) {
		refresh();
	}

	public void addCallback(RelatedAppCallback callback) {
		
	}

	public void refresh() {
		
	}
	
	/**
	 * Reports false while no view is attached; otherwise it delegates to the view's own content
	 * check.
	 */
	public boolean isRelatedAppVisible() {
		if(view != null) {
			return view.isContentVisible();
		}
		return false;
	}

	synchronized public void attachIcon(LauncherIconView child) {
		
	}
}
