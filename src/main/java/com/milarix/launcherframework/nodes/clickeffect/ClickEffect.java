package com.milarix.launcherframework.nodes.clickeffect;

import com.milarix.uiengine.nodes.UINode;

/**
 * Base of the item click effects. playEffect makes the effect's own node through
 * createEffectNode(); subclasses add it to the container and animate it, then run the callback.
 */
public abstract class ClickEffect {
    protected UINode effectNode;

    /**
     * Makes the node this effect draws with; null when the effect only acts on the item itself.
     */
    public UINode createEffectNode() {
        return null;
    }

    public void playEffect(UINode clickEffectNodeContainer, UINode hsItemView, Runnable callback) {
        effectNode = createEffectNode();
    }
}
