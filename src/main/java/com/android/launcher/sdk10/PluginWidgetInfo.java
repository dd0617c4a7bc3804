/*
 * Item info for a widget supplied by a plugin. Two instances are equal when their plugins report
 * isSameAs. reset drops the resolve info, removes the plugin from WidgetManager, and then calls
 * the plugin's onCreate.
 */
package com.android.launcher.sdk10;

import android.content.pm.ResolveInfo;
import android.util.Log;

import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.launcherframework.views.plugins.widget.WidgetManager;

public class PluginWidgetInfo extends ComponentItemInfo {
    
    public ResolveInfo resolveInfo;
    
    public Plugin plugin;
    
    @Override
    public String toString() {
        return "Widget: " + componentName.toShortString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PluginWidgetInfo) {
            PluginWidgetInfo pluginWidgetInfo = (PluginWidgetInfo) obj;
            // If either side has a null plugin the result is false, even when an object is
            // compared with itself.
            if (pluginWidgetInfo != null && pluginWidgetInfo.plugin != null && plugin != null) {
                return pluginWidgetInfo.plugin.isSameAs(plugin);
            }
        }
        return false;
    }
    
    @Override
    public void reset() {
        super.reset();
        Log.d("widget", "dispose plugin widget");
        this.resolveInfo = null;
        // The plugin is removed from WidgetManager before onCreate is called on it, and it must be
        // non-null here.
        WidgetManager.getInstance().removePlugin(plugin);
        plugin.onCreate();
    }
}
