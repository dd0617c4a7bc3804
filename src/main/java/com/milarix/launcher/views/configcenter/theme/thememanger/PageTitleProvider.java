/*
 * Declares a lookup of a pager page's title by its index.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

public interface PageTitleProvider {

	String getPageTitle(int num);
}
