/*
 * Implemented by pages that reload their content when selected.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

public interface Refreshable {
	void refresh();
}
