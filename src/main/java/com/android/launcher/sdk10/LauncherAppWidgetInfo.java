/*
 * Describes a placed app widget: its widget id, provider and host view. toContentValues stores the
 * id and the flattened provider name. updateAppWidgetSize reads the current orientation and turns
 * spanX/spanY into a size through CellLayoutConfig. It then pushes that size to the host view and
 * records that a size was applied. ensureAppWidgetSize runs the update only while no size has been
 * applied, so only its first call has an effect.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.res.Configuration;

import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;

public class LauncherAppWidgetInfo extends ItemInfo {

    /**
     * Identifier for this widget when talking with
     * {@link android.appwidget.AppWidgetManager} for updates.
     */
    public int appWidgetId = -1;

    public int minWidth = -1;
    /**
     * Identifies the provider for this widget.
     */
    public ComponentName providerName;

    public int minHeight = -1;

    private boolean sizeApplied;

    public AppWidgetHostView hostView = null;

    public LauncherAppWidgetInfo() {

    }

    /**
     * Spans start at -1, so the caller must assign spanX/spanY before any size update, since those
     * values go straight into CellLayoutConfig.
     */
    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
	itemType = 4;
	this.appWidgetId = appWidgetId;
	this.providerName = providerName;
	this.spanX = -1;
	this.spanY = -1;
    }

    @Override
    public void toContentValues(ContentValues values) {
	super.toContentValues(values);
	values.put("appWidgetId", appWidgetId);
	// The provider goes into the "intent" column as a flattened component string, or null when
	// there is no provider.
	values.put("intent", providerName != null ? providerName
	        .flattenToString() : null);
    }

    /**
     * sizeApplied is never cleared in this class, so after the first update this call does
     * nothing.
     */
    public void ensureAppWidgetSize() {
	if (!sizeApplied) {
	    updateAppWidgetSize();
	}
    }

    public void updateAppWidgetSize() {
    	int value = ScreenOrientation.getScreenOrientation();
		int spanW = 0;
		int spanH = 0;
		if (value == Configuration.ORIENTATION_PORTRAIT) {
			spanW = CellLayoutConfig.getInstance().getPortraitSpanWidth(spanX);
			spanH = CellLayoutConfig.getInstance().getPortraitSpanHeight(spanY);
		} else {
			spanW = CellLayoutConfig.getInstance().getLandscapeSpanWidth(spanX);
			spanH = CellLayoutConfig.getInstance().getLandscapeSpanHeight(spanY);
		}
        // The host view is only resized on Jelly Bean or later. Any error, including a null
        // hostView, is printed and swallowed, and sizeApplied still becomes true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // The same width and height are passed as both minimum and maximum, with no
                // options bundle.
                hostView.updateAppWidgetSize(null, spanW, spanH, spanW, spanH);
            } catch (NoSuchMethodError e){
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sizeApplied = true;
    }

    @Override
    public String toString() {
	return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }

    public AppWidgetHostView getHostView() {
	return hostView;
    }
}
