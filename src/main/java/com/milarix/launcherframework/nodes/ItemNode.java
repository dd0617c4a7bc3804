/*
 * Base scene node for a launcher item: it holds the item's ItemInfo, sizes and places itself on
 * the cell grid from spans and cell coordinates, and plays a click effect chosen by number. The
 * effect layer comes from createEffectNode, which returns null here, so effects on a base node run
 * their callback at once. Subclasses that return a layer get effects drawn there.
 */
package com.milarix.launcherframework.nodes;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.launcherframework.nodes.clickeffect.ClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.FadeClickEffect2;
import com.milarix.launcherframework.nodes.clickeffect.HighlightClickEffect;
import com.milarix.launcherframework.nodes.clickeffect.ScaleFadeClickEffect;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellView;

public class ItemNode extends UICellView {
    protected ItemInfo itemInfo;
    protected int itemType = 0;
    protected UINode effectNode;

    public ItemNode() {
        // The override runs during construction, before subclass field initialisers.
        effectNode = createEffectNode();
    }

    public ItemNode(ItemInfo itemInfo) {
        this();
        this.itemInfo = itemInfo;
    }

    public UINode getNode() {
        return this;
    }

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    @Override
    public void dispose() {
        // Cleared before super.dispose; subclasses that need it must read it earlier.
        itemInfo = null;
        super.dispose();
    }

    /**
     * Reuses a subclass's copy from the zone or makes a plain ItemNode; itemInfo is shared by
     * reference, and the effect layer is not carried over.
     */
    @Override
    public Object copyWithZone(UIZone zone) {
        ItemNode copy;
        if (zone != null && zone.mCopyObject != null) {
            copy = (ItemNode) zone.mCopyObject;
        } else {
            copy = new ItemNode();
            zone = new UIZone(copy);
        }
        super.copyWithZone(zone);
        copy.itemInfo = itemInfo;
        return copy;
    }

    protected UINode createEffectNode() {
        return null;
    }

    @Override
    public String toString() {
        ItemInfo itemInfo = getItemInfo();
        if (itemInfo != null) {
            return itemInfo.toString();
        } else {
            return super.toString();
        }
    }

    @Override
    public void setupContent(int xDpi, int yDpi, int xGap, int yGap) {
        // Only grid-locked items move; the temporary cell replaces the committed one when
        // mUseTmpCoords is set.
        if (mIsLockedToGrid) {
            int cellHSpan = mSpanX;
            int cellVSpan = mSpanY;
            int cellX = mUseTmpCoords ? mTmpCellX : mCellX;
            int cellY = mUseTmpCoords ? mTmpCellY : mCellY;

            // Compute the new size
            int newWidth = cellHSpan * xDpi + (cellHSpan - 1) * xGap;
            int newHeight = cellVSpan * yDpi + (cellVSpan - 1) * yGap;

            // Odd sizes are rounded up so half the size is a whole number: 2 spans, xDpi 80, xGap
            // 5 give 165, then 166.
            if (newWidth % 2 != 0) {
                newWidth += 1;
            }

            if (newHeight % 2 != 0) {
                newHeight += 1;
            }

            setSize(newWidth, newHeight);

            // Centre of the span: cell origin plus half the width, e.g. cellX 1 gives 85 + 83 =
            // 168.
            float x = (xDpi + xGap) * cellX + newWidth * 0.5f;
            float y = (yDpi + yGap) * cellY + newHeight * 0.5f;

            // An odd centre is moved up to even: cellX 0 with width 166 gives 83, then 84.
            if (x % 2 != 0) {
                x += 1;
            }

            if (y % 2 != 0) {
                y += 1;
            }

            setPosition(x, y);
        }
    }

    private void runClickEffect(ClickEffect clickEffect, Runnable callback) {
        // Without a node from createEffectNode() the callback runs at once. The base class returns
        // null. The layer is re-centred and resized on each play so it matches the current item
        // size. A layer that is missing (as on a copy) or that the last effect disposed
        // (ScaleFadeClickEffect disposes its container) is made again, or this effect would run off
        // the node tree and never call back.
        if (effectNode == null || effectNode.isDisposed()) {
            effectNode = createEffectNode();
        }
        if (effectNode == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        effectNode.setPosition(getWidth() / 2f, getHeight() / 2f);
        effectNode.setSize(getWidth(), getHeight());
        clickEffect.playEffect(effectNode, this, callback);
    }

    public void playClickEffect(int clickEffectType, Runnable callback) {
        ClickEffect clickEffect;
        // 1, 5 and any unlisted number give the fade effect, 2 and 3 the scale-fade effect, and 4
        // the highlight effect.
        switch (clickEffectType) {
        case 1:
            clickEffect = new FadeClickEffect2();
            break;
        case 2:
        case 3:
            clickEffect = new ScaleFadeClickEffect();
            break;
        case 4:
            clickEffect = new HighlightClickEffect();
            break;
        case 5:
            clickEffect = new FadeClickEffect2();
            break;
        default:
            clickEffect = new FadeClickEffect2();
            break;
        }

        runClickEffect(clickEffect, callback);
    }
}
