/*
 * Implements the settings tab of the config center. It supplies a SettingsPage as its container
 * and registers itself as that page's refresh listener. It also forwards tab visibility to the
 * page's release and spring-release calls.
 */
package com.milarix.launcher.views.configcenter.settings;

import com.milarix.launcher.configcenter.ConfigCenterContainer;
import com.milarix.launcher.configcenter.ConfigCenterTab;
import com.milarix.launcher.views.configcenter.ConfigCenterAdapter;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;

/**
 * 设置Tab
 * 
 */
public class SettingsConfigCenter extends ConfigCenterTab implements SettingsRefreshListener {

	public SettingsConfigCenter(ConfigCenterCallback configCenterCallback, ConfigCenterAdapter resourcesAdapter) {
		super(configCenterCallback, resourcesAdapter);
		if(content != null){
			content.setResourcesAdapter(resourcesAdapter);
		}
	}

	@Override
	protected ConfigCenterContainer createContainer() {
		return new SettingsPage(callback, this);
	}
	
	public void onTabShown(){
		if(content != null){
			content.release();
		}
	}
	
	public void onTabHidden(){
		if(content != null){
			content.releaseSpring();
		}
	}
	
	@Override
	public void refresh() {
		if (resourcesAdapter != null) {
			// Each refresh, sent by the page after a layout pass, reports to the adapter by
			// passing the constant 3 to onModuleLoaded.
			resourcesAdapter.onModuleLoaded(3);
		}
	}
}
