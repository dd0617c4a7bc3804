package com.milarix.launcherframework.views.plugins.widget;

import android.content.Context;

/**
 * The helper for the lqwidget plugin
 * 
 */
public  class WidgetHelper {
	
	/**
	 * Always reports the plugin as available; the context is not consulted.
	 */
	public static boolean isAvailable(Context context) {
		return true;
	}

}
