package com.milarix.launcher.views.configcenter.theme.utils;

import com.milarix.engine.framework.resources.theme.ThemeInfo;

/**
 * Home主题加载的监听器
 */
public interface ThemeLoadListener {
    /**
     * 完成加载Home主题
     */
    void onLoadFinished();

    /**
     * 主题加载完成
     * 
     * @param themeInfo 主题信息
     */
    void onThemeLoaded(ThemeInfo themeInfo);
}
