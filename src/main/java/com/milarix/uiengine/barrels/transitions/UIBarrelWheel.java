/*
 * Animates a page of grid cells through a three-phase wheel transition and slides the page along
 * its axis. onTransition folds the page time into a phase value from 0 to 1 and dispatches to
 * gridToWhell below 0.33, whellRoll below 0.67 and whellToGird otherwise, and each phase rescales
 * its own slice to 0..1. All three put cell n, counted row by row from the highest y with empty
 * cells included, at angle 90 + n*360/cells on a circle around the page center. Positions
 * therefore match where phases meet: the first phase ends on the circle, the roll adds up to
 * spinAngle degrees, and the last phase moves each cell back to its own spot.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

/**
 *
 *  滚轮效果
 */
public class UIBarrelWheel extends UIBarrel {
    //控制旋转的角度
    private float spinAngle = 45f;
    //控制旋转部分的半径
    private float radiusRatio = 0.75f;
    /**
     * Recomputed by each phase as the smaller page side; half of it times radiusRatio is the
     * circle radius, e.g. 480x800 gives 240*0.75 = 180.
     */
    private float minPageSize;
    private int maxCountX;
    private int maxCountY;
    /**
     * 网格过度到滚轮
     * @param time
     * @param node
     */
    public void gridToWhell(float time,UICellLayout node){
        int countx = node.getCountX();
        int county = node.getCountY();
        // maxCountX and maxCountY keep the largest grid this instance has seen. They are only
        // replaced when this node has more cells; the loop below walks this node's own counts.
        if (countx * county > maxCountX * maxCountY) {
            maxCountX = countx;
            maxCountY = county;
        }
        // Spreads the cells evenly over a full turn, e.g. a 4x4 grid gives 22.5 degrees per cell;
        // with zero cells the loop never runs, so the infinite float quotient is never used.
        float radiusPerAngle = 360f / (countx * county);
        // Maps this phase's slice 0..0.33 onto 0..1, so at 0.33 every cell has fully reached its
        // place on the circle.
        time = time/0.33f ;
        int[] outCell = new int[2];
        Vector2 screenPointer=new Vector2();
        screenPointer.set(mPageWidth/2,mPageHeight/2);//计算屏幕中心点

        minPageSize = mPageWidth < mPageHeight ? mPageWidth : mPageHeight;
        float radius = (minPageSize/2)*radiusRatio;
        // n advances for empty cells too, so each cell keeps the circle slot of its grid position
        // whether or not its neighbours exist.
        int n = 0;
        for (int y = county - 1 ; y >= 0  ; y --){
            for (int x = 0 ; x < countx ; x ++){
                UINode child = node.getChildAt(x, y);
                if (null == child ) {
                    n++;
                    continue;
                }
                // A child with no frame property gets a snapshot of its anchor, opacity,
                // visibility, z and z-order once, flagged as having no child data; later frames
                // find it set and skip this.
                if (null == child.getFrameProperty()) {
                    UIBarrelProperty property = new UIBarrelProperty();
                    property.hasChildData = false;
                    property.mSnapshotAnchorPoint = child.getAnchorPoint();
                    property.mSnapshotOpacity = child.getOpacity();
                    property.mSnapshotVisible = child.isVisible();
                    property.mSnapshotZ = child.getZ();
                    property.mSnapshotZOrder = child.getZOrder();
                    child.setFrameProperty(property);
                }
                node.cellToPoint(x,y, outCell);
                final Vector2 anchorpoint=new Vector2();
                child.getAnchorPoint(anchorpoint);
                float offx = 0;
                float offy = 0;

                // The cell's anchor-point position, truncated to whole units; the translation
                // below moves the child from this point to its point on the circle.
                offx = (int) (outCell[0] + anchorpoint.x*child.getWidth());
                offy = (int) (outCell[1] + anchorpoint.y*child.getHeight());

                // Both the 90 degree base and the cell's slot scale with time, so the child starts
                // unrotated and turns as it travels; e.g. with n = 4 in a 4x4 grid at time 1 the
                // angle is 180, which puts the cell at cosDeg(90), sinDeg(90), straight above the
                // center by one radius.
                final float angle = (90 + n * radiusPerAngle) * time;
                float resx = screenPointer.x+radius*MathUtils.cosDeg(angle-90);
                float resy = screenPointer.y+radius*MathUtils.sinDeg(angle-90);
                // The offset is scaled by time as well, so at time 0 the child sits in its cell
                // and at time 1 it sits exactly on the circle.
                child.setToTranslationVisual3D((resx-offx)*time,(resy-offy)*time,0f);
                child.rotateZVisual3D(angle);
                n++;
            }
        }

    }

    @Override
    public void onTransition(UIBarrelProperty property) {
        super.onTransition(property);
        property.hasChildData = true;

        UINode target = property.mTarget;
        float time = property.mTime;

        // When every page is being shown, a page more than one page-length away is hidden and gets
        // no further work this frame.
        final boolean isShowPage = isShowAllPage();
        // 显示某屏的时候隐藏其他屏
        if(isShowPage&&(time < -1||time > 1)){
            target.setVisible(false);
            return;
        }

        // The page slides along the vertical or horizontal axis, so its step is the page height or
        // width.
        float pageSize = mVertical ? mPageHeight : mPageWidth;
        float tmpTime = Math.abs(time);

        if (target instanceof UICellLayout) {
            UICellLayout node = (UICellLayout) target;
            // Negative time runs the phases from the far end, e.g. time -0.2 gives 0.8 and uses
            // whellToGird, while time 0.2 stays 0.2 and uses gridToWhell.
            tmpTime = time<0?(1+time):tmpTime;
            if (tmpTime<0.33f) {
                 gridToWhell(tmpTime,node);
            }else if(tmpTime<0.67f){

                whellRoll(tmpTime,node);

            }else{
                whellToGird(tmpTime,node);
            }
            // After the children are placed, the whole page moves by pageSize times the signed
            // time; targets that are not cell layouts get neither step.
            if (mVertical) {
                target.setToTranslationVisual3D(0, pageSize * time, 0);
            } else {
                target.setToTranslationVisual3D(pageSize * time, 0, 0);
            }
        }
    }

    /**
     * 滚动
     * @param time 表示时间阶段
     * @param node 需要操作的节点
     */
    public void whellRoll(float time,UICellLayout node) {
        int countx = node.getCountX();
        int county = node.getCountY();
        float radiusPerAngle = 360f / (countx * county);
        //计算0.33到0.67时候过度需要的时间比例
        time = (time - 0.33f)/0.34f;
        //需要计算跳转的角度
        float tmpTime = spinAngle * time;
        Vector2 screenPointer=new Vector2();
        screenPointer.set(mPageWidth/2,mPageHeight/2);//计算屏幕中心点

        minPageSize = mPageWidth < mPageHeight ? mPageWidth : mPageHeight;

        float radius = minPageSize/2;
        radius *= radiusRatio;
        int[] outCell = new int[2];
        int n = 0;

        // Like gridToWhell, this loop uses this node's own counts.
        for (int y = county - 1 ; y >= 0  ; y --){
            for (int x = 0 ; x < countx ; x ++){
                UINode child = node.getChildAt(x, y);
                if (null == child ) {
                    n++;
                    continue;
                }
                if (null == child.getFrameProperty()) {
                    UIBarrelProperty property = new UIBarrelProperty();
                    property.hasChildData = false;
                    property.mSnapshotAnchorPoint = child.getAnchorPoint();
                    property.mSnapshotOpacity = child.getOpacity();
                    property.mSnapshotVisible = child.isVisible();
                    property.mSnapshotZ = child.getZ();
                    property.mSnapshotZOrder = child.getZOrder();
                    child.setFrameProperty(property);
                }
                node.cellToPoint(x,y, outCell);
                final Vector2 anchorpoint=new Vector2();
                child.getAnchorPoint(anchorpoint);
                float offx = 0;
                float offy = 0;
                //原位置
                offx = (int) (outCell[0] + anchorpoint.x*child.getWidth());
                offy = (int) (outCell[1] + anchorpoint.y*child.getHeight());
                //旋转角度
                final float angle = 90 + n * radiusPerAngle+tmpTime;
                float resx = screenPointer.x+radius*MathUtils.cosDeg(angle-90);
                float resy = screenPointer.y+radius*MathUtils.sinDeg(angle-90);
                // Unlike the first phase the offset is not scaled, so each child stays on the
                // circle for the whole roll.
                child.setToTranslationVisual3D((resx-offx),(resy-offy),0f);
                //设置角度
                child.rotateZVisual3D(angle);
                n++;
            }
        }
    }

    /**
     * 滚轮回归到网格
     * @param time
     * @param node
     */
    public void whellToGird(float time,UICellLayout node) {
        int countx = node.getCountX();
        int county = node.getCountY();
        float radiusPerAngle = 360f / (countx * county);
        //设置演示比例
        time = (time-0.67f)/0.32999998f;
        int[] outCell = new int[2];
        Vector2 screenPointer=new Vector2();
        screenPointer.set(mPageWidth/2,mPageHeight/2);//计算屏幕中心点
        minPageSize = mPageWidth < mPageHeight ? mPageWidth : mPageHeight;
        float radius = minPageSize/2;
        radius *= radiusRatio;
        int n = 0;
        for (int y = county - 1 ; y >= 0  ; y --){
            for (int x = 0 ; x < countx ; x ++){

                UINode child = node.getChildAt(x, y);
                if (null == child ) {
                    n++;
                    continue;
                }
                if (null == child.getFrameProperty()) {
                    UIBarrelProperty property = new UIBarrelProperty();
                    property.hasChildData = false;
                    property.mSnapshotAnchorPoint = child.getAnchorPoint();
                    property.mSnapshotOpacity = child.getOpacity();
                    property.mSnapshotVisible = child.isVisible();
                    property.mSnapshotZ = child.getZ();
                    property.mSnapshotZOrder = child.getZOrder();
                    child.setFrameProperty(property);
                }
                node.cellToPoint(x,y, outCell);
                final Vector2 anchorpoint=new Vector2();
                child.getAnchorPoint(anchorpoint);
                float offx = 0;
                float offy = 0;
               //调整位置
                offx = (int) (outCell[0] + anchorpoint.x*child.getWidth());
                offy = (int) (outCell[1] + anchorpoint.y*child.getHeight());

                //计算角度
                final float angle = 90 + n * radiusPerAngle + spinAngle;
                float resx = screenPointer.x+radius*MathUtils.cosDeg(angle-90);
                float resy = screenPointer.y+radius*MathUtils.sinDeg(angle-90);
                // The offset from the cell to the circle point shrinks by (1 - time), so at time 0
                // the child is on the circle and at time 1 it is back in its cell with zero
                // translation.
                child.setToTranslationVisual3D(-(offx - resx)*(1-time),-(offy - resy)*(1-time),0f);

                //设置角度
                child.rotateZVisual3D(angle*(1-time));
                n++;
            }
        }
    }
}
