/*
 * Provides the themes tab in the config center. It creates a ThemeConfigPanel as its container and
 * forwards tab show and hide events to it. As a ThemeListener it sets the tab title to the
 * selected or current theme's name. Once theme items are loaded, it reports module 1 loaded to the
 * resources adapter.
 */
package com.milarix.launcher.views.configcenter.theme;

import com.milarix.launcher.configcenter.ConfigCenterContainer;
import com.milarix.launcher.configcenter.ConfigCenterTab;
import com.milarix.launcher.views.configcenter.ConfigCenterAdapter;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;

/**
 * 主题面板
 * 
 */
public class ThemePanel extends ConfigCenterTab implements ThemeListener
{
	// 主题adapter
	private ThemeConfigPanel themeAdapter;

	/**
	 * 构造器
	 */
	public ThemePanel(ConfigCenterCallback callback, ConfigCenterAdapter adapter)
	{
		super(callback, adapter);
		// themeAdapter is non-null here only if createContainer ran inside the superclass
		// constructor; a field with no initializer keeps a value assigned there.
		if (this.themeAdapter != null)
		{
			this.themeAdapter.setResourcesAdapter(adapter);
		}
	}

	/**
	 * 获取当前的主题适配器
	 */
	public ThemeConfigPanel getThemeAdapter()
	{
		return this.themeAdapter;
	}

	/**
	 * 创建主题适配器
	 */
	@Override
	protected ConfigCenterContainer createContainer()
	{
		// The panel receives this tab, so it can call back through the ThemeListener methods.
		this.themeAdapter = new ThemeConfigPanel(this.callback, this);
		return this.themeAdapter;
	}

	public void onTabShown()
	{
		// Does nothing until createContainer has created the adapter.
		if (this.themeAdapter != null)
		{
			this.themeAdapter.release();
		}
	}

	public void onTabHidden()
	{
		// Does nothing until createContainer has created the adapter.
		if (this.themeAdapter != null)
		{
			this.themeAdapter.releaseSpring();
		}
	}

	/**
	 * 主题被选中
	 */
	@Override
	public void onThemeSelected(ThemeInfo themesInfo)
	{
		// The title comes from the config-center ThemeInfo's themeName, which can be null after
		// that info's reset.
		setTitle(themesInfo.themeName);
	}

	/**
	 * 主题被修改
	 */
	@Override
	public void onThemeChanged(com.milarix.engine.framework.resources.theme.ThemeInfo currentTheme)
	{
		// This takes the engine's ThemeInfo, a different class from the config-center ThemeInfo
		// used in onThemeSelected.
		setTitle(currentTheme.name);
		
	}

	/**
	 * Reports the theme module as loaded.
	 */
	@Override
	public void onThemeItemsLoaded()
	{
		// Without a resources adapter, the load is not reported.
		if (resourcesAdapter != null)
		{
			resourcesAdapter.onModuleLoaded(1);
			
		}
	}
}
