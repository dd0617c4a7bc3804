package com.milarix.uiengine.utils;

/**
 * Observer callback of {@link UINotificationCenter}.
 */
public interface UINotificationListener {
	/** @param object the object passed to postNotification */
	public void onReceive(Object object);
}
