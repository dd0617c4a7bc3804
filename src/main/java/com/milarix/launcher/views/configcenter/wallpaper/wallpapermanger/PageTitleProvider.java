/*
 * Supplies a page title for a given position.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

public interface PageTitleProvider {
	public String getTitleAt(int position);
}
