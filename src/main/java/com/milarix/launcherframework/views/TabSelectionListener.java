package com.milarix.launcherframework.views;

/**
 * Without a listener, every click on another tab switches to it.
 */
public interface TabSelectionListener {

	/**
	 * a TabItem is touched, check to see if we want to switch to this tab
	 */
	public boolean shouldSwitchTo(TabHostView.TabItem tabItem);
	
	
	
	/***
	 *  called after a tab other than the selected one is clicked
	 */
	public void onTabChanged(TabHostView.TabItem tabItem);
}
