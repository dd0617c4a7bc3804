/*
 * Declares a title getter that ThemePagerAdapter reads from each page fragment.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

public interface TitleProvider {
	public String getTitle();
}
