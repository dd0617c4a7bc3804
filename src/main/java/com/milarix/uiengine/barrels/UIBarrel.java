/*
 * Base page transition for a paged container. onInitTransition stores the layout geometry, and
 * each onTransition or onClassicTransition call positions the page held in a UIBarrelProperty from
 * that geometry. placeTarget runs first on every call, so subclasses that call super get the page
 * at its resting spot before adding effects. onDeinitTransition drops the cell layout.
 */
package com.milarix.uiengine.barrels;

import com.milarix.uiengine.graphics.UICullingType;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.common.UICellProtocol;

/**
 * 渲染样式基类
 * <p>
 * UIBarrel应该有init和deinit方法
 */
public class UIBarrel {
    /** 当前布局的排布是横向还是纵向 **/
    protected boolean mVertical;

    /** 每个Page的宽度 **/
    protected float mPageWidth;
    /** 每个Page的高度 **/
    protected float mPageHeight;

    /** Page之间的间距 **/
    protected float mPageSpacing;
    /** Page的个数 **/
    protected int mPageCount;

    /** 最后一个Page之后的偏量 **/
    protected float mDummyOffset;

    /**设置是否显示其他被拆分出的隐藏page 默认为false*/
    protected boolean mShowAllPage = false;

    public boolean mIsEnableKickOutSpecialNode = false;

    /** Cell的布局坐标系统 **/
    protected UICellProtocol mCellLayout;

    /**
     * 拖动的属性
     */
    public UIBarrelProperty createProperty() {
        return new UIBarrelProperty();
    }

    public UICullingType getCullingType() {
        return UICullingType.CULLING_TYPE_NONE;
    }

    /**
     * 使用普通线性滑动时的效果
     * @param property
     */
    public void onClassicTransition(UIBarrelProperty property) {
        this.placeTarget(property);
         
        // mTime is signed progress in pages: with width 480, spacing 20 and mTime -0.5, a
        // horizontal page moves by -250.
        final float ratio = property.mTime;
        final UINode target = property.mTarget;

        if (mVertical) {
            target.moveBy(0, ratio * (mPageHeight + mPageSpacing));
        } else {
            target.moveBy(ratio * (mPageWidth + mPageSpacing), 0);
        }
    }

    /**
     * 当退出之后调用
     */
    public void onDeinitTransition() {
        // Overrides should call super so the cell layout reference is cleared.
        mCellLayout = null;
    }

    /**
     * 当初始化之后调用
     * 一般来说，用于初始化参数，性能好些
     * 
     * @param vertical     是否为纵向
     * @param pageWidth    Page的宽度
     * @param pageHeight   Page的高度
     * @param pageSpacing  Page之间的间隔
     * @param pageCount    Page的个数
     * @param dummyOffset  最后一个Page到自动加上来的虚拟Page之间的距离
     * @param cellLayout   Cell的布局
     */
    public void onInitTransition(boolean vertical, float pageWidth, float pageHeight, float pageSpacing, int pageCount, float dummyOffset, UICellProtocol cellLayout) {
        // The values are kept in fields so later transition calls need nothing beyond the
        // property.
        mVertical = vertical;

        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        mPageSpacing = pageSpacing;
        mPageCount = pageCount;

        mDummyOffset = dummyOffset;

        mCellLayout = cellLayout;
    }

    /**
     * 滑动时的效果
     * @param property
     */
    public void onTransition(UIBarrelProperty property) {
        this.placeTarget(property); 
    }

    // 根据起始偏移放置目标Page
    private void placeTarget(UIBarrelProperty property) {
        final float dummyOffset = mDummyOffset;
        final float startOffset = property.mStartOffset;
        final UINode target = property.mTarget;

        // The resting coordinate is the dummy offset minus the page's start offset, so 0 minus 960
        // puts the page at -960. The anchor origin is added unless the node ignores anchors for
        // positioning.
        float originOffset = dummyOffset - startOffset;

        if (mVertical) {
            if (!target.isIgnoreAnchorPointForPosition()) originOffset += target.getOriginY();
            target.setY(originOffset);
        } else {
            if (!target.isIgnoreAnchorPointForPosition()) originOffset += target.getOriginX();
            target.setX(originOffset);
        }
    }

    /**
     * 设置是否显示其他被拆分出的隐藏page
     * @param isShow 默认为false
     */
    public void setShowAllPage(boolean isShow) {
        // Only stored here and read back through isShowAllPage.
        mShowAllPage = isShow;
    }

    /**
     * 获取显示被拆分出的隐藏page标识
     * @return 默认为false
     */
    public boolean isShowAllPage() {
        return mShowAllPage;
    }
}
