package com.milarix.launcher.views.configcenter;

import com.milarix.launcherframework.views.tab.TabCallback;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

/**
 * Callback a config center tab reports to. It covers the preview node, in/out animation, item
 * clicks and the chosen effect.
 */
public abstract class ConfigCenterCallback implements TabCallback{
    public abstract UINode getPreviewNode();
    public abstract void setPreviewNode(UINode node);
    public abstract void onRefresh();
    public abstract void playAnimation(boolean isIn, Runnable callback);
    public abstract void release();
    public abstract boolean isAnimating();
    public abstract void onItemClick(UIView view, UIInputEvent event);
    public abstract int getEffectType();
    public abstract int getSelectedEffect();
    public abstract void onEffectChanged(int effectType);
    public abstract void onEffectIdsLoaded(int[] effectIds);
}
