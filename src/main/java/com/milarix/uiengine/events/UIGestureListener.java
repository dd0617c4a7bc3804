package com.milarix.uiengine.events;

import com.badlogic.gdx.math.Vector2;

/**
 * 手势事件回调接口
 *
 */
public interface UIGestureListener
{
    /**
     * 滑动（fling）事件
     *
     * @param event
     * @param velocityX x 轴上的速度
     * @param velocityY y 轴上的速度
     * @param button 触击按钮
     */
    void onFling(UIInputEvent event, float velocityX, float velocityY, int button);

    /**
     * 长按事件
     *
     * @param event
     * @param x 本地坐标 x
     * @param y 本地坐标 y
     * @return 是否被处理
     */
    boolean onLongPress(UIInputEvent event, float x, float y);

    /**
     * 拖动（pan）事件
     *
     * @param event
     * @param x 本地坐标 x
     * @param y 本地坐标 y
     * @param deltaX 位移 x 的增量
     * @param deltaY 位移 y 的增量
     */
    void onPan(UIInputEvent event, float x, float y, float deltaX, float deltaY);

    /**
     * @param event
     * @param initialPointer1 触击的坐标1
     * @param initialPointer2 触击的坐标2
     * @param pointer1 拖动坐标1
     * @param pointer2 拖动坐标2
     */
    void onPinch(UIInputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2);

    /**
     * 触击并抬起事件。
     *
     * @param event
     * @param x 本地坐标 x
     * @param y 本地坐标 y
     * @param count 点击次数
     * @param button 触击按钮
     */
    void onTap(UIInputEvent event, float x, float y, int count, int button);

    /**
     * 触击取消事件
     *
     * @param event
     * @param pointer 触击手指的索引
     * @param button 触击按钮
     */
    void onTouchCancelled(UIInputEvent event, int pointer, int button);

    /**
     * 触击按下事件
     *
     * @param event
     * @param x touch position 的本地坐标 x
     * @param y touch position 的本地坐标 y
     * @param pointer 触击手指的索引
     * @param button 触击按钮
     */
    void onTouchDown(UIInputEvent event, float x, float y, int pointer, int button);

    /**
     * 触击拖动事件
     *
     * @param event
     * @param x touch position 的本地坐标 x
     * @param y touch position 的本地坐标 y
     * @param pointer 触击手指的索引
     * @param button 触击按钮
     */
    void onTouchDragged(UIInputEvent event, float x, float y, int pointer, int button);

    /**
     * 触击手指抬起事件
     *
     * @param event
     * @param x touch position 的本地坐标 x
     * @param y touch position 的本地坐标 y
     * @param pointer 触击手指的索引
     * @param button 触击按钮
     */
    void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button);

    /**
     * 双指缩放事件
     *
     * @param event
     * @param initialDistance
     * @param distance
     */
    void onZoom(UIInputEvent event, float initialDistance, float distance);
}
