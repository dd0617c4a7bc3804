/*
 * Forwards the drawer's binding and update calls to contentView, which a subclass must assign
 * before any of them runs, since every method here calls it without a null check.
 */
package com.milarix.launcherframework.views.drawer;

import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.milarix.uiengine.nodes.UIView;

import java.util.ArrayList;

public abstract class DrawerDelegateView extends UIView {
	protected DrawerPageView pageView;
    protected AppDrawerBase contentView;
    
    /**
     * Goes to updateApps on the content rather than bindApps; the content's bindApps is reached
     * only through bindAppsFiltered.
     */
    public void bindApps(ArrayList<ItemInfo> apps) {
        contentView.updateApps(apps);
    }

    /**
     * Initial binding and later updates of shortcuts both end in the same onShortcutsBound hook.
     */
    public void bindShortcuts(ArrayList<PluginWidgetInfo> shortcuts) {
        contentView.onShortcutsBound(shortcuts);
    }

    public void updateShortcuts(ArrayList<PluginWidgetInfo> shortcuts) {
        contentView.onShortcutsBound(shortcuts);
    }

    public void bindWidgets(ArrayList<ComponentItemInfo> widgets) {
        contentView.updateWidgets(widgets);
    }
    
    public void updateWidgets(ArrayList<ComponentItemInfo> infos) {
        contentView.updateWidgets(infos);
    }

    public void bindAppsInstalled(ArrayList<ItemInfo> apps, boolean installed) {
        contentView.bindAppsInstalled(apps, installed);
    }

    public void bindAppsFiltered(ArrayList<String> packageNames, ArrayList<ItemInfo> apps, boolean matchPackageNamesOnly) {
        contentView.bindApps(apps);
    }

	public void dismissContent() {
        contentView.dismiss();
    }
}
