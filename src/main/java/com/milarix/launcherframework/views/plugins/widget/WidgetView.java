/*
 * Launcher item node for a widget: it enables touch, sets itemType to 1, and recentres every child
 * whenever its size changes. Copying shares the source's itemInfo with the new node. A red
 * UIColorView is created only when colorViewEnabled is true, and the size overrides then keep it
 * matched to the node. With the flag false, those overrides reduce to the superclass calls.
 */
package com.milarix.launcherframework.views.plugins.widget;

import com.badlogic.gdx.graphics.Color;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UINode;

import java.util.ArrayList;

/**
 * 禁用测试代码
 * 
 */
public class WidgetView extends ItemNode {
    private boolean colorViewEnabled = false;
    private UIColorView colorView;

    public WidgetView() {
        enableTouch();
        this.itemType = 1;

        if (colorViewEnabled) {
            colorView = new UIColorView(Color.RED);
            colorView.ignoreAnchorPointForPosition(false);
            colorView.setAnchorPoint(0.5f, 0.5f);
            // Runs during construction, so the centre comes from the node's size at that moment.
            colorView.setPosition(getWidth() / 2f, getHeight() / 2f);
            addChild(colorView);
        }
    }

    @Override
    public void setSize(float w, float h) {
        super.setSize(w, h);

        if (colorViewEnabled) {
            if (colorView != null) {
                colorView.setSize(w, h);
            }
        }
    }

    @Override
    public void setWidth(float w) {
        super.setWidth(w);

        if (colorViewEnabled) {
            if (colorView != null) {
                colorView.setWidth(w);
            }
        }
    }

    @Override
    public void setHeight(float h) {
        super.setHeight(h);

        if (colorViewEnabled) {
            if (colorView != null) {
                colorView.setHeight(h);
            }
        }
    }

    @Override
    public Object copyWithZone(UIZone zone) {
        WidgetView itemView = null;

        // A copy target supplied in the zone is filled in place; otherwise a fresh WidgetView is
        // made and wrapped in a new zone so the superclass copies into it.
        if (zone != null && zone.mCopyObject != null) {
            itemView = (WidgetView) zone.mCopyObject;
        } else {
            itemView = new WidgetView();
            zone = new UIZone(itemView);
        }

        super.copyWithZone(zone);
        // ---copy--
        itemView.itemInfo = itemInfo;

        return itemView;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // To Parent's Center.
        ArrayList<UINode> list = getChildren();
        if (list != null) {
            for (UINode uiNode : list) {
                // Each child is placed at the node's centre, for example (100, 50) for a 200x100
                // node.
                uiNode.setPosition(getWidth() / 2f, getHeight() / 2f);
            }
        }
    }

    @Override
    public String toString() {
        // Prefixes the node name when one is set.
        return getName() == null ? super.toString() : (getName() + ":" + super.toString());
    }
}
