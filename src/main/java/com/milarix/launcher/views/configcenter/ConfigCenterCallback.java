package com.milarix.launcher.views.configcenter;

import com.milarix.launcherframework.views.tab.TabCallback;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

/**
 * Callback a config center tab reports to. It covers the scene's blurred overlay node, closing the
 * config center, item clicks and the chosen effect.
 */
public abstract class ConfigCenterCallback implements TabCallback{
    public abstract UINode getOverlayNode();
    public abstract void onDialogShown(UINode node);
    public abstract void onDialogHidden();
    public abstract void closeConfigCenter(boolean animate, Runnable onClosed);
    public abstract void onModulesLoaded();
    public abstract boolean isFolderOpen();
    public abstract void onItemClick(UIView view, UIInputEvent event);
    public abstract int getEffectsArrayId();
    public abstract int getSelectedEffect();
    public abstract void onEffectChanged(int effectId);
    public abstract void onEffectIdsLoaded(int[] effectIds);
}
