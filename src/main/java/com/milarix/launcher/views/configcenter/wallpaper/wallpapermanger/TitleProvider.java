package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

/**
 * @ClassName: TitleProvider
 * @Description: fragment should implements this provide the page title
 */
public interface TitleProvider {
    /**
     * Text that WallpaperPagerAdapter.getTitleAt returns for this page.
     */
    public String getTitle();
}
