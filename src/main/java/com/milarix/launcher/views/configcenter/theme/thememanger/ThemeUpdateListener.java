package com.milarix.launcher.views.configcenter.theme.thememanger;

/**
 * Told when the list of local themes should be read again.
 */
public interface ThemeUpdateListener {
	void onThemeUpdate();
}
