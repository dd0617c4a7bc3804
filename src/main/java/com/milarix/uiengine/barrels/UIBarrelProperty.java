/*
 * Per-page state handed from the container to a barrel on each transition call; every field is
 * public and is read or written directly.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.nodes.UINode;

public class UIBarrelProperty {
    public boolean mLoopback;
    
    /** 拖动距离/屏幕尺寸的比率 **/
    public float mRatio;
    public float mRatio2;
    public float mFinalOffset;
    /**
     * Signed progress in pages, multiplied by the page extent plus spacing.
     */
    public float mTime;
    public float mStartOffset;

    /** 方向 **/
    public int mDirection;

    /** 当前所要处理的Page **/
    public UINode mTarget;
    /** 当前Page的索引值 **/
    public int mTargetIndex;

    public boolean hasChildData = false;
    public float mSnapshotOpacity;
    public boolean mSnapshotVisible;
    public int mSnapshotZOrder;
    public Vector3 mSnapshotAnchorPoint;
    public float mSnapshotZ;
}
