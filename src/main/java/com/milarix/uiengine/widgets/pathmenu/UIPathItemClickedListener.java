package com.milarix.uiengine.widgets.pathmenu;

/**
 * Told when an item of a path menu is clicked: at once, and again when its click animation ended.
 */
public interface UIPathItemClickedListener {
	void onEventOccured(int id);

	void onEventDeferred(int id);
}
