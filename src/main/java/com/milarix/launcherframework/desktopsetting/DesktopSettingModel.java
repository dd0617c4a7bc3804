package com.milarix.launcherframework.desktopsetting;

/**
 * The desktop settings kept in the provider's desktop-setting table.
 */
public class DesktopSettingModel {
	public int homeScreen;
	public int screenCount;
}
