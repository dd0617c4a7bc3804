package com.milarix.uiengine.widgets.scrollable;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.interval.UIDelayTimeAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.events.UIGestureListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.interpolator.UIInterpolator;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.scheduler.UITimerTask;

import java.util.ArrayList;

public class UIScrollView extends UIView implements UIGestureListener {

    //内容区域左边距
    private float leftMargin;
    //内容区域右边距
    private float rightMargin;
    //内容区域顶部边距
    private float topMargin;
    //内容区域底部边距
    private float bottomMargin;

    private UIOverScroller scroller;
    private UITimerTask flingTask;
    private boolean flinging;
    private float lastTouchX;
    private float lastTouchY;
    private float touchStartX;
    private float touchStartY;
    private boolean touching;
    private boolean dragStarted;

    private UIView container;
    private float contentMinX;
    private float contentMaxX;
    private float contentMinY;
    private float contentMaxY;

    private UINode horizontalThumb;
    private UINode verticalThumb;

    private float scrollExtentX;
    private float scrollExtentY;

    private float thumbFadeOutTime;
    private boolean thumbFaded;

    /**
     * 判断是左右滚动
     */
    private boolean horizontal;
    /**
     * 判断是上下滚动
     */
    private boolean vertical;

    private float overX;    /*过界的涵义：（1） 超过起始地点内部再多滚动一点然后回退时的边界值 （2）超过终点，向左移动的再多一点的值 */
    private float overY;

    private UIScrollViewListener listener;

    public UIScrollView() {
        this((UIOverScroller) null);
    }

    public UIScrollView(UIInterpolator overFlingInterpolator) {
        this(new UIOverScroller(overFlingInterpolator));
    }

    public UIScrollView(UIInterpolator overFlingInterpolator, boolean interpolate) {
        this(new UIOverScroller(overFlingInterpolator, interpolate));
    }

    public UIScrollView(UIOverScroller scroller) {
        this.scroller = (scroller == null) ? new UIOverScroller() : scroller;

        // This is called from the constructor, so a subclass override runs before that subclass's
        // own fields are initialised.
        container = onCreateScrollContainer();
        container.enableTouch();
        addChild(container);

        // Clipping hides the parts of the container that lie outside the view.
        setClippingToBounds(true);
        enableTouch();
        setOnGestureListener(this);
    }

    /**
     * 获取位置信息
     * @return
     */
    private float getNormalizedOffsetX() {
        return getOffsetX() / scrollExtentX;
    }

    private float getNormalizedOffsetY() {
        return getOffsetY() / scrollExtentY;
    }

    private void updateContentBounds() {
        if (container == null) {
            return;
        }

        // The sentinels let the first child set both limits. If the child list is null, the bounds
        // stay at the sentinels and the extents keep their old values. With an empty list the
        // extents come out negative.
        contentMinX = Float.MAX_VALUE;
        contentMaxX = -Float.MAX_VALUE;

        contentMaxY = -Float.MAX_VALUE;
        contentMinY = Float.MAX_VALUE;

        ArrayList<UINode> children = container.getChildren();
        if (children == null) {
            return;
        }

        float childX;
        float childY;

        float childW;
        float childH;
        for (UINode child : children) {
            childW = child.getWidth();
            childH = child.getHeight();

            boolean ignoreAnchorPoint = child.isIgnoreAnchorPointForPosition();
            // When the anchor point is honoured, the position is the anchor, so subtracting the
            // origin gives the lower-left corner. For example, x 100 with origin 20 starts at 80.
            childX = ignoreAnchorPoint ? child.getX() : (child.getX() - child.getOriginX());
            childY = ignoreAnchorPoint ? child.getY() : (child.getY() - child.getOriginY());

            contentMinX = Math.min(contentMinX, childX);
            contentMinY = Math.min(contentMinY, childY);

            contentMaxX = Math.max(contentMaxX, childX + childW);
            contentMaxY = Math.max(contentMaxY, childY + childH);
        }

        contentMinX -= leftMargin;
        contentMaxX += rightMargin;

        contentMaxY += topMargin;
        contentMinY -= bottomMargin;

        // For example, children spanning x 0..300 with both side margins 10 give bounds -10..310
        // and an extent of 320.
        scrollExtentX = contentMaxX - contentMinX;
        scrollExtentY = contentMaxY - contentMinY;
    }

    private void layoutScrollContent() { //默认是左下角坐标点
        if (container != null) {
            float x = container.getX();
            float y = container.getY();
            // The container's x is kept between getWidth() - contentMaxX - overX (right edge of
            // the content meets the right edge of the view, plus overscroll) and -contentMinX +
            // overX. For example, width 200, content 0..500 and overX 30 give the range -330..30.
            // If the content is narrower than the view, the lower bound exceeds the upper bound,
            // and the result is always the upper bound.
            x = Math.min(Math.max(x, getWidth() - contentMaxX - overX), -contentMinX + overX);
            // When the content fits vertically, its top edge is pinned to the view's top, with no
            // overscroll.
            if (scrollExtentY <= getHeight()) {
                y = getHeight() - contentMaxY;
            } else {
                y = Math.min(Math.max(y, getHeight() - contentMaxY - overY), -contentMinY + overY);
            }
            container.setPosition(x, y);
        }

        if (horizontalThumb != null) {
            // For example, offset 150, extent 600 and width 200 place the thumb at x 50.
            horizontalThumb.setPosition(getNormalizedOffsetX() * getWidth(), 0);
        }

        if (verticalThumb != null) {
            // The thumb is anchored at its top-right corner, so it sits inside the right edge and
            // moves down as the vertical offset grows.
            verticalThumb.setPosition(getWidth(), getHeight() - getNormalizedOffsetY() * getHeight());
        }

        // Layout triggered by adding children, resizing or setting thumbs does not notify the
        // listener; only touch and fling movement does.
        if (touching || flinging) {
            notifyScrollOffsetChanged();
        }
    }

    private void updateThumbSizes() {
        // Only UINineSprite thumbs are resized; other nodes keep their size.
        if (horizontalThumb != null && horizontalThumb instanceof UINineSprite) {
            // The thumb length is the visible fraction of the view length, capped at the whole
            // view. For example, width 200 and extent 800 give 50. With an empty extent the thumb
            // spans the full view.
            float scrollWidth = (scrollExtentX <= 0) ? getWidth() : (Math.min(1, getWidth() / scrollExtentX) * getWidth());
            // Taking the max with the current size means this never shrinks the thumb, so its
            // starting size acts as a minimum.
            scrollWidth = Math.max(horizontalThumb.getWidth(), scrollWidth);
            horizontalThumb.setWidth(scrollWidth);
        }
        if (verticalThumb != null && verticalThumb instanceof UINineSprite) {
            float scrollHeight = (scrollExtentY <= 0) ? getHeight() : (Math.min(1, getHeight() / scrollExtentY) * getHeight());
            scrollHeight = Math.max(verticalThumb.getHeight(), scrollHeight);
            verticalThumb.setHeight(scrollHeight);
        }
    }

    private void notifyFlingStart() {
        if (listener != null) {
            listener.onStartFling(this);
        }
    }

    private void notifyFlingEnd() {
        if (listener != null) {
            listener.onEndFling(this);
        }
    }

    private void notifyScrollOffsetChanged() {
        if (listener != null) {
            listener.onScrollOffsetChanged(this);
        }
    }

    /**
     * Adds a view as a child of the scrollable contents.
     *
     * @param node
     */
    public void addScrollableChild(UINode node) {
        addScrollableChild(node, node.getZOrder(), node.getName());
    }

    /**
     * Adds a view as a child of the scrollable contents with specified z-order.
     *
     * @param node
     * @param z    z-order
     */
    public void addScrollableChild(UINode node, int z) {
        addScrollableChild(node, z, node.getName());
    }

    /**
     * Adds a view as a child of the scrollable contents with specified z-order and name.
     *
     * @param node
     * @param z    z-order
     * @param name
     */
    public void addScrollableChild(UINode node, int z, String name) {
        // Bounds must be recomputed before the thumb sizes and the layout, because both read the
        // extents.
        container.addChild(node, z, name);
        updateContentBounds();
        // While mRunning is false, each add resets the container so the content's left and top
        // edges meet the view's. Once it is true, the current scroll position is kept and only
        // clamped.
        if (!mRunning) {
            container.setPosition(-contentMinX, getHeight() - contentMaxY);
        }
        updateThumbSizes();
        layoutScrollContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // After this the container is null, so methods that read it must not be called.
        super.dispose();

        scroller = null;
        container = null;
        horizontalThumb = null;
        verticalThumb = null;
        listener = null;
        flingTask = null;
    }

    /**
     * Fades out scrollbars.
     */
    protected void fadeOutThumb() {
        // updateFling calls this every tick, so thumbFaded keeps the fade from restarting each
        // frame. It is cleared only on touch down. With a fade time of zero or less nothing runs
        // and the flag stays clear.
        if (!thumbFaded && !flinging && !touching) {

            if (thumbFadeOutTime > 0) {
                if (horizontalThumb != null || verticalThumb != null) {
                    if (horizontalThumb != null && horizontalThumb.getOpacity() != 0) {
                        UISequenceAction action = UISequenceAction.obtain(
                                UIDelayTimeAction.obtain(thumbFadeOutTime),
                                UIFadeOutAction.obtain(0.6f));
                        // This cancels a fade-in still running, so the fade-out replaces it.
                        horizontalThumb.stopAllActions();
                        horizontalThumb.runAction(action);
                    }
                    if (verticalThumb != null && verticalThumb.getOpacity() != 0) {
                        UISequenceAction action = UISequenceAction.obtain(
                                UIDelayTimeAction.obtain(thumbFadeOutTime),
                                UIFadeOutAction.obtain(0.6f));
                        verticalThumb.stopAllActions();
                        verticalThumb.runAction(action);
                    }
                }
                thumbFaded = true;
            }
        }
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Returns the horizontal scroll thumb.
     *
     * @return
     */
    public UINode getHorizontalThumb() {
        return horizontalThumb;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    /**
     * Returns the scroll listener.
     *
     * @return
     */
    public UIScrollViewListener getListener() {
        return listener;
    }

    /**
     * Returns the scroll x offset.
     *
     * @return
     */
    public float getOffsetX() {
        // This is 0 when the content's left edge sits at the view's left edge, and it grows as the
        // container moves left. For example, contentMinX -10 and container x -110 give 100.
        return -contentMinX - container.getX();
    }

    /**
     * Returns the scroll y offset.
     *
     * @return
     */
    public float getOffsetY() {
        // This is 0 when the content's top edge sits at the view's top edge, and it grows as the
        // content moves up.
        return (container.getY() - (getHeight() - contentMaxY));
    }

    public float getOverX() {
        return overX;
    }

    public float getOverY() {
        return overY;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public Vector2 getScrollExtent() {
        return new Vector2().set(scrollExtentX, scrollExtentY);
    }

    public float getScrollExtentX() {
        return scrollExtentX;
    }

    public float getScrollExtentY() {
        return scrollExtentY;
    }

    /**
     * 根据名字取出对应的子结点
     * @param name
     * @return
     */
    public UINode getScrollableChildByName(String name) {
        return container.getChildByName(name);
    }

    /**
     * 根据tag标签获取子结点
     * @param tag
     * @return
     */
    public UINode getScrollableChildByTag(int tag) {
        return container.getChildByTag(tag);
    }

    public float getThumbFadeOutTime() {
        return thumbFadeOutTime;
    }

    public float getTopMargin() {
        return topMargin;
    }

    /**
     * Returns the vertical scroll thumb.
     *
     * @return
     */
    public UINode getVerticalThumb() {
        return verticalThumb;
    }

    /**
     * 左右判定是否到达尽头
     * @return
     */
    public boolean isAtXEnd() {
        // The threshold simplifies to getWidth() - contentMaxX, the same lower limit the clamp
        // uses without overscroll. With content narrower than the view it becomes -contentMinX, so
        // the resting position already counts as the end.
        return container.getX() <= (-contentMinX + Math.min(0, (getWidth() - scrollExtentX)));
    }

    /**
     * 上下判定是否到达尽头
     * @return
     */
    public boolean isAtYEnd() {
        return container.getY() >= -contentMinY;
    }

    /**
     * Returns whether movement of the contents along the x axis is allowed.
     *
     * @return
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * Returns whether movement of the contents along the y axis is allowed.
     *
     * @return
     */
    public boolean isVertical() {
        return vertical;
    }

    /**
     * Creates the container.
     *
     * @return
     */
    protected UIView onCreateScrollContainer() {
        return new UIScrollContainer();
    }

    @Override
    public void onFling(UIInputEvent event, float velocityX, float velocityY, int button) {
        if (!flinging) {
            flinging = true;

            float x = container.getX();
            // Velocity on an axis is dropped when the container is already at or past that axis's
            // overscroll limit. When content is shorter than the view on an axis, the lower limit
            // exceeds the upper one, so one of the two tests always holds and that axis never
            // flings.
            velocityX =
                    (x <= getWidth() - contentMaxX - overX || x >= -contentMinX + overX) ? 0 : velocityX;
            float y = container.getY();
            velocityY =
                    (y <= getHeight() - contentMaxY - overY || y >= -contentMinY + overY) ? 0 : velocityY;
            // Positions, velocities and limits are truncated to int for the scroller. overX and
            // overY let the fling run past the resting limits.
            scroller.fling((int) container.getX(), (int) container.getY(),
                    (int) (horizontal == false ? 0 : velocityX), (int) (vertical == false ? 0 : velocityY),
                    (int) (getWidth() - contentMaxX), (int) -contentMinX,
                    (int) (getHeight() - contentMaxY), (int) -contentMinY, (int) overX, (int) overY);
            notifyFlingStart();
        }
    }

    @Override
    public boolean onLongPress(UIInputEvent event, float x, float y) {
        return false;
    }

    @Override
    public void onPan(UIInputEvent event, float x, float y, float deltaX, float deltaY) {

    }

    @Override
    public void onPinch(UIInputEvent event, Vector2 initialFirstPointer, Vector2 initialSecondPointer,
                        Vector2 firstPointer, Vector2 secondPointer) {

    }

    @Override
    public void onTap(UIInputEvent event, float x, float y, int count, int button) {

    }

    @Override
    public void onTouchCancelled(UIInputEvent event, int pointer, int button) {
        // A cancel is handled as a touch up. onTouchUp ignores the coordinates, so the -1 values
        // are never read.
        onTouchUp(event, -1, -1, pointer, button);
    }

    @Override
    public void onTouchDown(UIInputEvent event, float x, float y, int pointer, int button) {
        // Only the first pointer starts a scroll; extra fingers are ignored here.
        if (pointer > 0) {
            return;
        }
        // Touching during a fling stops it immediately and reports the fling as ended.
        if (flinging) {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            if (flingTask != null) {
                unschedule(flingTask);
                flingTask = null;
            }
            flinging = false;
            notifyFlingEnd();
        }

        lastTouchX = event.getStageX();
        lastTouchY = event.getStageY();
        touchStartX = lastTouchX;
        touchStartY = lastTouchY;

        touching = true;
        dragStarted = false;
        thumbFaded = false;

        // A thumb is shown only when the content is longer than the view on that axis. It fades in
        // if fully transparent, and otherwise snaps to opaque, which also stops a pending
        // fade-out.
        if (horizontalThumb != null && scrollExtentX > getWidth()) {
            horizontalThumb.stopAllActions();
            if (horizontalThumb.getOpacity() == 0) {
                horizontalThumb.runAction(UIFadeInAction.obtain(0.3f));
            } else {
                horizontalThumb.setOpacity(1.0f);
            }
        }

        if (verticalThumb != null && scrollExtentY > getHeight()) {
            verticalThumb.stopAllActions();
            if (verticalThumb.getOpacity() == 0) {
                verticalThumb.runAction(UIFadeInAction.obtain(0.3f));
            } else {
                verticalThumb.setOpacity(1.0f);
            }
        }
        // This task drives every scroller update for both spring-back and fling, so it must be
        // running before touch up or fling.
        if (flingTask != null) {
            unschedule(flingTask);
        }
        flingTask = new UITimerTask() {
            @Override
            public void run(Object context, float dt) {
                updateFling();
            }
        };
        schedule(flingTask);
    }

    @Override
    public void onTouchDragged(UIInputEvent event, float x, float y, int pointer, int button) {
        if (touching) {
            float touchX = event.getStageX();
            float touchY = event.getStageY();

            //向左负数，向右正数
            float deltaX = touchX - lastTouchX;
            float deltaY = touchY - lastTouchY;

            lastTouchX = touchX;
            lastTouchY = touchY;

            float containerX = container.getX();
            float containerY = container.getY();
             // Dragging moves the container one to one on enabled axes. layoutScrollContent then
             // clamps it to the overscroll limits.
             containerY = vertical ? containerY + deltaY : containerY;
             containerX = horizontal ? containerX + deltaX : containerX;
             container.setPosition(containerX, containerY);
             layoutScrollContent();
            if (!dragStarted) {
                float slop = Gdx.viewConfiguration.getScaledTouchSlop();
                float actualDragX = Math.abs(touchX - touchStartX);
                float actualDragY = Math.abs(touchY - touchStartY);

                // The distance is measured from the touch start, not the last event, so slow drags
                // still pass the slop from Gdx.viewConfiguration.
                if ((horizontal && actualDragX >= slop) || (vertical && actualDragY >= slop)) {
                    dragStarted = true;
                }
                // This runs once per touch, at the moment the drag passes the slop.
                if (dragStarted) {
                    cancelOtherTouchFocus(mGestureListener);
                }
            }
        }

    }

    @Override
    public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button) {
        touching = false;
        // While flinging, the fling task stays scheduled and is ended in updateFling.
        if (!flinging) {
            // A false result removes the update task and starts the thumb fade at once. Otherwise
            // the task keeps running, so updateFling animates the return into bounds.
            if (!scroller.springBack((int) container.getX(), (int) container.getY(),
                    (int) (getWidth() - contentMaxX), (int) -contentMinX,
                    (int) (getHeight() - contentMaxY), (int) -contentMinY)) {
                if (flingTask != null) {
                    unschedule(flingTask);
                    flingTask = null;
                }
                fadeOutThumb();
            }
        }

    }

    @Override
    public void onZoom(UIInputEvent event, float scaleX, float scaleY) {

    }

    /**
     * Removes all contents in the scrollable area.
     *
     * @see {@link UINode#removeAllChildrenWithCleanup(boolean)}
     */
    public void removeAllScrollableChildren() {
        removeAllScrollableChildrenWithCleanup(true);
    }

    /**
     * Removes all contents in the scrollable area.
     *
     * @param isCleanup
     *
     * @see {@link UINode#removeAllChildrenWithCleanup(boolean)}
     */
    public void removeAllScrollableChildrenWithCleanup(boolean isCleanup) {
        // Content bounds and thumbs are left as they were; updateThumb recomputes them.
        container.removeAllChildrenWithCleanup(isCleanup);
    }

    /**
     * Removes a view in scrollable area.
     *
     * @param node
     *
     * @see {@link UINode#removeChild(UINode)}
     */
    public void removeScrollableChild(UINode node) {
        removeScrollableChild(node, true);
    }

    /**
     * Removes a view in scrollable area.
     *
     * @param node
     * @param isCleanup
     *
     * @see {@link UINode#removeChild(UINode, boolean)}
     */
    public void removeScrollableChild(UINode node, boolean isCleanup) {
        container.removeChild(node, isCleanup);
    }

    /**
     * Removes a view in scrollable area with specified name.
     *
     * @param name
     *
     * @see {@link UINode#removeChildByName(String)}
     */
    public void removeScrollableChildByName(String name) {
        removeScrollableChildByName(name, true);
    }

    /**
     * Removes a view in scrollable area with specified name.
     *
     * @param name
     * @param isCleanup
     *
     * @see {@link UINode#removeChildByName(String, boolean)}
     */
    public void removeScrollableChildByName(String name, boolean isCleanup) {
        container.removeChildByName(name, isCleanup);
    }

    /**
     * Removes a view in scrollable area with specified tag.
     *
     * @param tag
     *
     * @see {@link UINode#removeChildByTag(int)}
     */
    public void removeScrollableChildByTag(int tag) {
        removeScrollableChildByTag(tag, true);
    }

    /**
     * Removes a view in scrollable area with specified tag.
     *
     * @param tag
     * @param isCleanup
     *
     * @see {@link UINode#removeChildByTag(int, boolean)}
     */
    public void removeScrollableChildByTag(int tag, boolean isCleanup) {
        container.removeChildByTag(tag, isCleanup);
    }

    /**
     * Scroll to the end of the content immediately.
     */
    public void scrollToEnd() {
        float y = -contentMinY;
        float x = container.getX();
        container.setPosition(x, y);
        layoutScrollContent();
    }

    /**
     * 设置距离底部的边距
     * @param v
     */
    public void setBottomMargin(float v) {
        // Margins take effect at the next bounds update, that is, adding a child, a resize or
        // updateThumb.
        bottomMargin = v;
    }

    /**
     * Sets whether the scrollable area is allowed to be moved in x axis.
     *
     * @param enable True to enable, false to disable.
     */
    public void setHorizontal(boolean enable) {
        // Both axes start disabled, so nothing scrolls until they are enabled.
        this.horizontal = enable;
    }

    /**
     * Sets the horizontal scroll thumb to use. If instance of {@link UINineSprite} is used, it will
     * be scaled to reflect the visible area of the scroll view.
     *
     * @param node
     *
     * @see {@link UINineSprite}
     */
    public void setHorizontalThumb(final UINode node) {
        if (horizontalThumb != null) {
            removeChild(horizontalThumb, true);
            horizontalThumb = null;
        }
        if (node != null) {
            horizontalThumb = node;
            horizontalThumb.setAnchorPoint(0, 0);
            // With a fade time set, the thumb starts hidden until the first touch.
            if (thumbFadeOutTime > 0) {
                horizontalThumb.setOpacity(0f);
            }
            addChild(horizontalThumb);

            updateThumbSizes();
            layoutScrollContent();
        }
    }

    /**
     * 设置距离左边的边距
     * @param v
     */
    public void setLeftMargin(float v) {
        leftMargin = v;
    }

    public void setListener(final UIScrollViewListener listener) {
        this.listener = listener;
    }

    /**
     * 设置x轴方向的偏移
     * @param x
     */
    public void setOffsetX(float x) {
        // The offset is converted to a container x and clamped without overscroll. With width 200
        // and content 0..500, offset 100 gives x -100, and offset 400 is clamped to -300. Thumbs
        // and listener are not updated here.
        x = Math.min(Math.max(-contentMinX - x, getWidth() - contentMaxX), -contentMinX);
        container.setX(x);
    }

    /**
     * 设置y轴方向的偏移
     * @param y
     */
    public void setOffsetY(float y) {
        // With height 200 and content 0..500, y is -300 plus the offset, clamped to -300..0.
        // Thumbs and listener are not updated here.
        y = Math.min(Math.max((getHeight() - contentMaxY) + y, getHeight() - contentMaxY), -contentMinY);
        container.setY(y);
    }

    //过界的涵义：（1） 超过起始地点内部再多滚动一点然后回退时的边界值 （2）超过终点，向左移动的再多一点的值
    public void setOverX(float v) {
        overX = v;
    }

    public void setOverY(float v) {
        overY = v;
    }

    public void setRightMargin(float v) {
        rightMargin = v;
    }

    /**
     * Sets the delay before the scroll thumbs fade out. If the value is zero or less, the thumbs
     * do not fade out.
     *
     * @param t Delay in seconds.
     */
    public void setThumbFadeOutTime(float t) {
        // Set this before the thumbs, since their starting opacity is chosen when they are set.
        thumbFadeOutTime = t;
    }

    public void setTopMargin(float v) {
        topMargin = v;
    }

    /**
     * Sets whether the scrollable area is allowed to be moved in y axis.
     *
     * @param enable True to enable, false to disable.
     */
    public void setVertical(boolean enable) {
        this.vertical = enable;
    }

    /**
     * Sets the vertical scroll thumb to use. If instance of {@link UINineSprite} is used, it will
     * be scaled to reflect the visible area of the scroll view.
     *
     * @param node
     *
     * @see {@link UINineSprite}
     */
    public void setVerticalThumb(final UINode node) {
        if (verticalThumb != null) {
            removeChild(verticalThumb, true);
            verticalThumb = null;
        }
        if (node != null) {
            verticalThumb = node;
            verticalThumb.setAnchorPoint(1, 1);
            if (thumbFadeOutTime > 0) {
                verticalThumb.setOpacity(0f);
            }
            addChild(verticalThumb);

            updateThumbSizes();
            layoutScrollContent();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // The clamp limits and thumb sizes depend on the view size, so all three must be
        // refreshed.
        updateContentBounds();
        updateThumbSizes();
        layoutScrollContent();
    }

    protected void updateFling() {
        if (scroller.computeScrollOffset()) {   //判断scroller还在不在动
            // A disabled horizontal axis puts the container at x 0. A disabled vertical axis pins
            // the content top to the view top.
            container.setPosition(horizontal == true ? (float) scroller.getCurrX() : 0, vertical == true  ? scroller.getCurrY()
                    : (getHeight() - contentMaxY));
            layoutScrollContent();
        } else if (flinging) {
            flinging = false;
            notifyFlingEnd();
            unschedule(flingTask);
            flingTask = null;
        } else if (!touching && flingTask != null) {
            unschedule(flingTask);
            flingTask = null;
        }
        fadeOutThumb();
    }

    /**
     * Ensures children position start at right place and update thumbs.<br>
     * It should be called to update after children position has changed manually.
     */
    public void updateThumb() {
        updateContentBounds();
        updateThumbSizes();
        layoutScrollContent();
    }

}
