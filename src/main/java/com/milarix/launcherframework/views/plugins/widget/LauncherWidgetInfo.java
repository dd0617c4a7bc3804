/*
 * Launcher item record for a plugin widget that carries a widget id, title, intent and plugin. It
 * writes these into ContentValues ahead of the base ItemInfo fields, compares instances by widget
 * id, and on reset unregisters and destroys its plugin.
 */
package com.milarix.launcherframework.views.plugins.widget;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.engine.framework.plugin.Plugin;

public  class LauncherWidgetInfo extends ItemInfo {

	public long widgetId = -1;
	public String title;
	public Intent intent;

	public Plugin plugin;

	public LauncherWidgetInfo(long id, String title) {
		// A null title becomes the empty string.
		if (title != null) {
			this.title = title;
		} else {
			this.title = "";
		}

		this.widgetId = id;
		itemType = 8;
	}

	@Override
	public void toContentValues(ContentValues values) {
		if (title == null)
			title = "";

		values.put("appWidgetId", widgetId);
		values.put("title", title);

		// The intent is stored as its URI string, or null when none is set.
		values.put("intent", intent != null ? intent.toUri(0) : null);

		super.toContentValues(values);
	}

	public long getWidgetId() {
		return widgetId;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof LauncherWidgetInfo) {
			LauncherWidgetInfo other = (LauncherWidgetInfo) o;

			// An info still holding the default id -1 equals nothing, not even itself.
			if (widgetId != -1 && other.getWidgetId() == widgetId)
				return true;
		}

		return false;
	}

	@Override
	public void reset() {
		super.reset();

		Log.d("dev", "dispose lq widget");
		intent = null;
		// The plugin is removed from WidgetManager before onDestroy, so WidgetManager.setup must
		// have run or getInstance throws.
		if (plugin != null) {
			WidgetManager.getInstance().removePlugin(plugin);
			plugin.onDestroy();
			plugin = null;
		}
	}

}
