/*
 * Config center tab for effects whose container is an EffectsPage that reports back to this tab.
 * Showing the tab calls content.release and hiding it calls releaseSpring. When the page finishes
 * placing effects, the tab tells the resources adapter that module 2 loaded.
 */
package com.milarix.launcher.views.configcenter.effects;

import com.milarix.launcher.configcenter.ConfigCenterContainer;
import com.milarix.launcher.configcenter.ConfigCenterTab;
import com.milarix.launcher.views.configcenter.ConfigCenterAdapter;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;

public class EffectsCenter extends ConfigCenterTab implements EffectsCallback{

    public EffectsCenter(ConfigCenterCallback callback, ConfigCenterAdapter resourcesAdapter) {
        super(callback, resourcesAdapter);

        if (content != null) {
        	content.setResourcesAdapter(resourcesAdapter);
        }
    }

    @Override
    protected ConfigCenterContainer createContainer() {
        // Passing this tab as the EffectsCallback routes the page's list and selection events
        // here.
        EffectsPage effectsPage = new EffectsPage(this.callback, this);


        return effectsPage;
    }

    public void onTabShown() {
        if (content != null) {
            content.release();
        }
    }

    public void onTabHidden() {
        if (content != null) {
            content.releaseSpring();
        }
    }

    @Override
    public void onEffectsChanged() {
        if (resourcesAdapter != null) {
            resourcesAdapter.onModuleLoaded(2);
        }
    }

    @Override
    public void onEffectSelected(EffectsInfo effectsInfo) {
    }
}
