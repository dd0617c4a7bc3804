package com.milarix.launcherframework.screentransition;

/**
 * Holds the enter-drawer transition in use, so a choice made in the settings applies without a
 * restart.
 */
public class ScreenTransitionManager {
	private static int transitionAction = -1;

	public static void setTransitionAction(int action) {
		transitionAction = action;
	}
}
