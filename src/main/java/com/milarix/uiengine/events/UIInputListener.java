package com.milarix.uiengine.events;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.milarix.uiengine.log.UILogTrace;
import com.milarix.uiengine.nodes.UIView;

/**
 * 输入事件监听器，用于在一个 UIView 上处理输入事件。输入事件均为 UIInputEvent ，并附带了本地坐标。
 * <p>
 * 根据事件的类型分发到不同的处理方法。
 *
 */
public class UIInputListener implements EventListener
{

    private final String logTag = "UIInputListener";
    /** 全局中间变量，仅在处理事件时使用 */
    protected static final Vector2 sTmpCoords = new Vector2();

    /** A pointer moved into this actor. */
    public void enter(UIView actor, UIInputEvent event)
    {
    }

    /** A pointer moved out of this actor. */
    public void exit(UIView actor, UIInputEvent event)
    {
    }

    /**
     * 依据 {@link UIInputEvent} 的类型处理对应的事件。
     *
     * @param baseEvent 输入事件
     * @return 事件是否被处理
     */
    @Override
    public boolean handle (Event baseEvent) {
    	UILogTrace.Log(logTag, "handle");
        // 当事件为不是来自输入接口，不处理该事件
        if (!(baseEvent instanceof UIInputEvent))
        {
            return false;
        }
        // 处理事件之前，要做好处理当前事件的相关配置，首先，目标应该是可以输入的
        UIInputEvent event = (UIInputEvent)baseEvent;
        UILogTrace.Log(logTag, "handle getListenerActor");
        Actor targetActor = event.getListenerActor();
        // Only listeners attached to a UIView take part; for any other actor the event stays
        // unhandled.
        if (!(targetActor instanceof UIView)) {
        	return false;
        }
        // 将接收到的Stage坐标系中的坐标转换为当前 UIView 的坐标系中的坐标
        UIView node = (UIView)targetActor;
        // Local coordinates are set before dispatch so every handler can read getLocalX and
        // getLocalY.
        event.toCoordinates(node, sTmpCoords);
        event.setLocalCoordinates(sTmpCoords.x, sTmpCoords.y);
        switch (event.getType()) {
        case touchDown: {
        	UILogTrace.Log(logTag, "handle touchDown");
                // The result passes through unchanged. A true result for touchDown gives this
                // listener touch focus, so the later drag and up events reach it (libGDX 1.11.0
                // leaves that to the listener rather than Actor.notify).
                boolean handled = this.touchDown(node, event);
                if (handled && event.getTouchFocus()) {
                        event.getStage().addTouchFocus(this, node, event.getTarget(), event.getPointer(), event.getButton());
                }
                return handled;
        }
        case touchUp: {
                // A touchUp flagged as a focus cancel goes to touchCancelled instead, so a handler
                // gets one or the other, never both.
                if (event.isTouchFocusCancel()) {
                	UILogTrace.Log(logTag, "handle touchCancelled");
                        this.touchCancelled(node, event);
                } else {
                	UILogTrace.Log(logTag, "handle touchUp");
                        this.touchUp(node, event);
                }
                return true;
        }
        case touchDragged: {
        	UILogTrace.Log(logTag, "handle touchDragged");
                this.touchDragged(node, event);
                return true;
        }
        case enter: {
        	UILogTrace.Log(logTag, "handle enter");
                this.enter(node, event);
                // Enter and exit stay unhandled so that other listeners still receive them.
                return false;
        }
        case exit: {
        	UILogTrace.Log(logTag, "handle exit");
                this.exit(node, event);
                return false;
        }
        default:
        	UILogTrace.Log(logTag, "handle default");
                return false;
        }
    }

    /**
     * 触击焦点被取消时调用，代替 touchUp。
     *
     * @param targetNode
     * @param event UIInputEvent
     */
    public void touchCancelled(UIView targetNode, UIInputEvent event)
    {
    }

    /**
     * The screen was touched.
     *
     * @param targetNode
     * @param event UIInputEvent
     * @return 事件是否被处理
     */
    public boolean touchDown(UIView targetNode, UIInputEvent event)
    {
        return false;
    }

    /**
     * 触击抬起时调用。
     *
     * @param targetNode
     * @param event UIInputEvent
     */
    public void touchUp(UIView targetNode, UIInputEvent event)
    {
    }

    /**
     * 触击拖动时调用。
     *
     * @param targetNode
     * @param event UIInputEvent
     */
    public void touchDragged(UIView targetNode, UIInputEvent event)
    {
    }

}
