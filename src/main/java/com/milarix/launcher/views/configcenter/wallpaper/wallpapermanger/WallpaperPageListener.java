package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.support.v4.view.ViewPager;

/**
 * Adds no members of its own. Implementers supply only what ViewPager.OnPageChangeListener declares.
 */
public interface WallpaperPageListener extends ViewPager.OnPageChangeListener {

}
