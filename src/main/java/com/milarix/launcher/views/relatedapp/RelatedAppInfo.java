/*
 * Plain holder pairing a package name with its AppData record.
 */
package com.milarix.launcher.views.relatedapp;

import com.melrelix.livesdk.modules.app.AppData;

public class RelatedAppInfo {
	
	public String packageName;
	public AppData appInfo;
	
}
