/*
 * Callbacks UIGestureAdapter makes for each tap and for each timed double tap.
 */
package com.milarix.uiengine.events;

public interface UITapListener {

	void onTap(UIInputEvent event, float x, float y, int count, int button);

	void onOneTwoTap (UIInputEvent event, float x, float y, int count, int button);

}
