/*
 * Static factory that returns null for every context and item as written, so callers must handle a
 * null icon view.
 */
package com.milarix.launcherframework.views.dynamicIcon;

import android.content.Context;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.launcherframework.views.LauncherIconView;

public class IconViewFactory {
	
	public static LauncherIconView createView(Context context, ItemInfo info) {
		LauncherIconView result = null;
		
		return result;
	}
}
