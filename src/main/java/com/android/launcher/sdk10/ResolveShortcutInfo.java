/*
 * Shortcut item built from a resolved activity. Its component comes from the activity's package
 * and class name, its itemType is 1, and a display title can be given.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

public class ResolveShortcutInfo extends ComponentItemInfo {

    public ResolveInfo resolveInfo;

    public ResolveShortcutInfo(ResolveInfo resolveInfo) {
	this.resolveInfo = resolveInfo;
	componentName = new ComponentName(
	        resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
	itemType = 1;
    }

    /**
     * Same as the single-argument constructor, then sets the title.
     */
    public ResolveShortcutInfo(ResolveInfo resolveInfo, String name) {
	this(resolveInfo);
	title = name;
    }

    @Override
    public String toString() {
	return "Shortcut: " + resolveInfo.activityInfo.packageName;
    }
}
