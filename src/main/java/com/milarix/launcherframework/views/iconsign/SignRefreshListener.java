package com.milarix.launcherframework.views.iconsign;

/**
 * A sign view told that its item was opened, so the sign is read.
 */
public interface SignRefreshListener {
	void refresh();
}
