/*
 * Carries a grid item's placement: its cell, a temporary cell used during reordering, its spans
 * and its flags. setLayoutParams writes the placement. setupContent reads it, together with the
 * cell size and gaps, to set the item's size and centre position. copyWithZone copies the
 * placement into a fresh or supplied object. Finished drops are reported through an optional
 * UICellViewDropListener, which copies share and dispose clears.
 */
package com.milarix.uiengine.widgets.celllayout;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.nodes.UIView;

/**
 * 格子布局中使用的View基类，包含所有必要属性和定位信息
 */
public class UICellView extends UIView
{

    /**
     * Holds the logical cell coordinate that the item is in
     */
    public int mCellX;
    public int mCellY;
    /**
     * Temporary cell, which setupContent reads in place of mCellX/mCellY while mUseTmpCoords is
     * true.
     */
    public int mTmpCellX;
    public int mTmpCellY;
    public int mSpanX = 1;
    public int mSpanY = 1;
    /**
     * Defaults to -1; in this class only the getters and copyWithZone read the minimum spans.
     */
    public int mMinSpanX = -1;
    public int mMinSpanY = -1;

    public boolean mUseTmpCoords;
    /**
     * Indicates whether the item will be sized and positioned to the grid by {@link #setupContent}.
     */
    public boolean mIsLockedToGrid = true;

    /**
     * Indicates whether this item can be repositioned during a reorder
     */
    public boolean mCanReorder = true;

    /**
     * Not carried over by copyWithZone, which always resets it to false on the copy.
     */
    public boolean mDropped;

    /**
     * 当UICellView被拖放完成的时候将通知此接口。
     *
     */
    public interface UICellViewDropListener
    {

        /**
         * 当Cell View拖放完成时将触发此回调。
         *
         * @param cellView 完成拖放的Cell View对象
         */
        void onCellViewDrop(UICellView cellView);
    }

    protected UICellViewDropListener mDropListener;

    public UICellView()
    {
        // Centre anchoring makes the position from setupContent the middle of the item's cells.
        mIgnoreAnchorPointForPosition = false;
        setAnchorPoint(0.5f, 0.5f);
    }


    /**
     * 拷贝对象的属性
     *
     * @param zone
     * @return UICellView
     */
    @Override
    public Object copyWithZone(UIZone zone)
    {
        UICellView mCopyObject;
        // Reuses a copy target passed in the zone, so a subclass can supply its own instance.
        // Otherwise a new UICellView and zone are made, so that super.copyWithZone fills the same
        // object.
        if (zone != null && zone.mCopyObject != null)
        {
            mCopyObject = (UICellView) zone.mCopyObject;
        }
        else
        {
            mCopyObject = new UICellView();
            zone = new UIZone(mCopyObject);
        }

        // copy super class attributes
        super.copyWithZone(zone);

        // copy the attributes of this class
        mCopyObject.mCellX = this.mCellX;
        mCopyObject.mCellY = this.mCellY;
        mCopyObject.mTmpCellX = this.mTmpCellX;
        mCopyObject.mTmpCellY = this.mTmpCellY;
        mCopyObject.mSpanX = this.mSpanX;
        mCopyObject.mSpanY = this.mSpanY;
        mCopyObject.mMinSpanX = this.mMinSpanX;
        mCopyObject.mMinSpanY = this.mMinSpanY;
        mCopyObject.mUseTmpCoords = this.mUseTmpCoords;
        mCopyObject.mIsLockedToGrid = this.mIsLockedToGrid;
        mCopyObject.mCanReorder = this.mCanReorder;
        mCopyObject.mDropped = false;
        // The listener reference is shared, not cloned, so both objects notify the same listener.
        mCopyObject.mDropListener = mDropListener;

        return mCopyObject;
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // Clearing the listener makes any later notifyOnCellViewDropped do nothing.
        mDropListener = null;
    }

    public int getCellX()
    {
        return mCellX;
    }

    public int getCellY()
    {
        return mCellY;
    }

    public int getMinSpanX()
    {
        return mMinSpanX;
    }

    public int getMinSpanY()
    {
        return mMinSpanY;
    }

    public int getSpanX()
    {
        return mSpanX;
    }

    public int getSpanY()
    {
        return mSpanY;
    }

    public int getTmpCellX()
    {
        return mTmpCellX;
    }

    public int getTmpCellY()
    {
        return mTmpCellY;
    }

    public void notifyOnCellViewDropped()
    {
        if (mDropListener != null)
        {
            mDropListener.onCellViewDrop(this);
        }
    }

    public void setCanReorder(boolean canReorder)
    {
        mCanReorder = canReorder;
    }

    public void setDropListener(UICellViewDropListener dropListener)
    {
        mDropListener = dropListener;
    }

    public void setLayoutParams(int cellX, int cellY, int spanX, int spanY)
    {
        this.mCellX = cellX;
        this.mCellY = cellY;
        this.mSpanX = spanX;
        this.mSpanY = spanY;
    }

    public void setLayoutParams(int tCellX, int tCellY, int spanX, int spanY, boolean useTmpCoords)
    {
        // With useTmpCoords, both the temporary and the real cell take the new values. Otherwise
        // the temporary cell keeps its old value.
        if (useTmpCoords)
        {
            this.mTmpCellX = tCellX;
            this.mCellX = tCellX;
            this.mTmpCellY = tCellY;
            this.mCellY = tCellY;
        }
        else
        {
            this.mCellX = tCellX;
            this.mCellY = tCellY;
        }
        this.mSpanX = spanX;
        this.mSpanY = spanY;
    }

    public void setLockToGrid(boolean lockToGrid)
    {
        mIsLockedToGrid = lockToGrid;
    }

    /**
     * Sets the appropriate size and location of this item, if the item is locked to the grid.
     */
    public void setupContent(int cellWidth, int cellHeight, int widthGap, int heightGap)
    {
        if (mIsLockedToGrid)
        {
            final int hSpan = mSpanX;
            final int vSpan = mSpanY;
            final int hCell = mUseTmpCoords ? mTmpCellX : mCellX;
            final int vCell = mUseTmpCoords ? mTmpCellY : mCellY;

            // A span covers its cells plus the gaps between them: spanX 2, cellWidth 100 and
            // widthGap 10 give 2*100 + 1*10 = 210.
            int width = hSpan * cellWidth + (hSpan - 1) * widthGap;
            int height = vSpan * cellHeight + (vSpan - 1) * heightGap;
            setSize(width, height);

            // Centre of the spanned area, which matches the 0.5 anchor. At cell (1, 2) with 100x80
            // cells, 10x5 gaps and a 2x1 span, x = 1*110 + 105 = 215 and y = 2*85 + 40 = 210. The
            // cast to int drops fractions.
            float x = (hCell) * (cellWidth + widthGap) + width * 0.5f;
            float y = (vCell) * (cellHeight + heightGap) + height * 0.5f;
            setPosition((int) x, (int) y);

            // Logs the computed centre on every call for a locked item.
            Gdx.app.log("positionTest", " setupContent x = " + x + ", y = " + y);
        }
    }

    @Override
    public String toString()
    {
        // Shows only the real cell, not the temporary one.
        return "(" + mCellX + ", " + mCellY + ")";
    }

}
