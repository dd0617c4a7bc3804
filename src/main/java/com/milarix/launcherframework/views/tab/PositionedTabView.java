/*
 * Abstract TabContainer that requires an explicit centre location and turns on touch handling once
 * the base constructor has built and laid out the tabs.
 */
package com.milarix.launcherframework.views.tab;

import com.milarix.launcherframework.views.tab.TabContainer.CenterLocation;
import com.milarix.launcherframework.views.tab.TabContainer.TabLocation;

/**
 * Support a customized tab view.
 */
public  abstract class PositionedTabView extends TabContainer{

	public PositionedTabView(TabLocation location, CenterLocation centerLocation,
			TabCallback callback) {
		super(location, centerLocation, callback);
		
		// Runs after the whole base construction, including its abstract hooks.
		this.enableTouch();
	}
	
}
