package com.milarix.launcher.views.configcenter.theme;

/**
 * 主题监听接口
 *
 */
public interface ThemeListener 
{

	/**
	 * 主题被选中
	 */
	public void onThemeSelected(ThemeInfo themeInfo);

	/**
	 * 主题更改了
	 * @param currentTheme 当前资源主题
	 */
	public void onThemeChanged(com.milarix.engine.framework.resources.theme.ThemeInfo currentTheme);

	/**
	 * The theme items have been loaded and built.
	 */
	public void onThemeItemsLoaded();
}
