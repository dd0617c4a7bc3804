/*
 * Describes a widget chosen for placement but not yet bound, built from its AppWidgetProviderInfo.
 * It copies the provider component, minimum size, label, icon and the requested cell span. The
 * pixel size starts equal to the minimum size.
 */
package com.android.launcher.sdk10;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;

public class PendingWidgetInfo extends ComponentItemInfo {

	public int icon;
	public int minWidth;
	public int minHeight;
	public int widthPx;
	public int heightPx;
	public AppWidgetHostView hostView;
	Bundle extras2 = null;
	public AppWidgetProviderInfo providerInfo;

	/**
	 * providerInfo must be non-null, because it is read directly.
	 */
	public PendingWidgetInfo(AppWidgetProviderInfo providerInfo, int spanColumn, int spanRow) {
	    this.itemType = 4;
	    this.providerInfo = providerInfo;
	    componentName = providerInfo.provider;
	    minWidth = providerInfo.minWidth;
	    minHeight = providerInfo.minHeight;
	    widthPx = providerInfo.minWidth;
	    heightPx = providerInfo.minHeight;
	    spanX = spanColumn;
	    spanY = spanRow;
	    title = providerInfo.label;
	    // A provider with no label gets the title "unKnown".
	    if(title == null) title = "unKnown";
	    icon = providerInfo.icon;
	}
	@Override
	public String toString(){
	    // Needs a non-null componentName, which the constructor takes from the provider.
	    return "Widget: " + componentName.toShortString();
	}

}
