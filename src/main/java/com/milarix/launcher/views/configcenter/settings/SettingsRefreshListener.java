package com.milarix.launcher.views.configcenter.settings;

/**
 * 设置页面刷新监听器
 * 
 */
public interface SettingsRefreshListener {
	/**
	 * 页面布局完成时通知刷新
	 */
	public void refresh();
}
