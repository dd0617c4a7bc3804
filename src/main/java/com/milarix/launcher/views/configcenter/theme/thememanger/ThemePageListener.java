/*
 * Marker interface that adds nothing to the pager's page-change callbacks.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

import android.support.v4.view.ViewPager;

public interface ThemePageListener  extends ViewPager.OnPageChangeListener{

}
