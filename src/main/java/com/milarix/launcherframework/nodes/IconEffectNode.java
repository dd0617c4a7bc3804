/*
 * Icon item node that groups icon, shadow, label and badge child nodes and adds an effect layer at
 * z order 10. Reset hides the children and stops the two named icon actions, and the layer holds
 * at most one new-install marker.
 */
package com.milarix.launcherframework.nodes;

import com.milarix.uiengine.interpolator.UIQuartOutInterpolator;
import com.milarix.uiengine.nodes.UINode;

public class IconEffectNode extends ItemNode {
    protected UINode iconNode;
    protected UINode shadowNode;
    protected UINode labelNode;
    protected UINode badgeNode;
    private UIQuartOutInterpolator interpolator = new UIQuartOutInterpolator();
    public boolean animating = false;

    public void hideNodes() {
        // If any of the four nodes is null, none is hidden.
        if (iconNode != null && labelNode != null && shadowNode != null && badgeNode != null) {
            iconNode.setVisible(false);
            labelNode.setVisible(false);
            shadowNode.setVisible(false);
            badgeNode.setVisible(false);
        }
    }

    public void resetEffects() {
        hideNodes();
        // stop the shake and icon animations
        if (getActionByName("icon_shake_name") != null) {
            stopActionByName("icon_shake_name");
        }
        if (getActionByName("icon_animation_name") != null) {
            stopActionByName("icon_animation_name");
        }

    }

    @Override
    protected UINode createEffectNode() {
        effectNode = new UINode();
        addChild(effectNode, 10);
        return effectNode;
    }

    public void addInstallEffect(UINode node) {
        node.setName("newInstallEffect");

        // The layer is sized only when made here.
        if (effectNode == null) {
            createEffectNode();
            effectNode.setSize(getWidth(), getHeight());
        }

        // Keeps a single marker: an existing one is removed before the new one is added.
        if (effectNode.getChildByName("newInstallEffect") != null) {
            removeInstallEffect();
        }

        // A 28×28 marker is placed at (20, 20).
        node.setPosition(node.getWidth() * 5f / 7f, node.getHeight() * 5f / 7f);
        if (node.getParentNode() != null) {
            node.removeFromParent();
        }

        effectNode.addChild(node);
    }

    public void removeInstallEffect() {
        if (effectNode == null) {
            // Makes an empty layer if none exists, so the removal has a parent to run on.
            createEffectNode();
        }
        effectNode.removeChildByName("newInstallEffect");
    }

}
