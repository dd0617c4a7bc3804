package com.milarix.launcherframework.views.iconsign;

/**
 * A view that shows an unread sign over its icon. The sign can be hidden for a while, e.g. while
 * the view is drawn into a drag outline.
 */
public interface UnreadCountSignView {
	boolean isSignVisible();

	void setSignVisible(boolean visible);
}
