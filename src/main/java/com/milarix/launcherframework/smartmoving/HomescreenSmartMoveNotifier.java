/*
 * Registers, removes and posts observers under one fixed key on the shared UINotificationCenter
 * singleton, so these three methods meet on the same home-screen smart-move channel whichever
 * caller uses them.
 */
package com.milarix.launcherframework.smartmoving;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

public class HomescreenSmartMoveNotifier {

	static public void addObserver(Object observer, UINotificationListener listener, Object userData) {
		UINotificationCenter.getInstance().addObserver(observer, listener, "smart_move_source_homescreen", userData);
	}

	static public void removeObserver(Object observer) {
		UINotificationCenter.getInstance().removeObserver(observer, "smart_move_source_homescreen");
	}

	static public void postNotification(Object actionData){
		UINotificationCenter.getInstance().postNotification("smart_move_source_homescreen",actionData);
	}
}
