/*
 * Lets a widget view decide, per gesture, whether it or the views around it own a touch sequence.
 * On touch down the listener hit-tests the point, stores the hit view's ancestors in a static
 * chain, and picks a state from the nearest view whose getHandleTP mode is not NOUSE. On drags it
 * applies that state by cancelling touch focus on part of the chain. resolveTouchState and
 * applyTouchState share that chain, the touched view, the mode and the start point, which are only
 * valid after a touch down.
 */
package com.milarix.uiengine.backends.android.widget;

import android.graphics.Point;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.nodes.UIView;

public abstract class LQWidgetView extends UIView{
	/**
	 * NOUSE hands the gesture to outer views, HANDLE keeps it for this view and its descendants,
	 * and SHARE leaves the choice open until movement settles it.
	 */
	public static final int TOUCH_STATE_NOUSE = 0;
	public static final int TOUCH_STATE_SHARE = 1;
	public static final int TOUCH_STATE_HANDLE = 2;
	private static String pluginTag = "LQWidgetPluginView";
	private int touchState = TOUCH_STATE_SHARE;
	private WidgetTouchMode touchMode = WidgetTouchMode.NOUSE;
	private Point lastTouchPoint = new Point();
	private boolean hasMoved = false;
	UIView touchedView = null;
	/**
	 * Ancestors of the last hit view, nearest parent first; it is static, so one chain is shared
	 * by every instance.
	 */
	private static final Array<UINode> hitChain = new Array<UINode>();
	public LQWidgetView() {
		super();
		enableTouch();
		this.setOnGestureListener(new UIGestureAdapter() {
			private boolean pressed = false;
			@Override
			public void onTouchCancelled(UIInputEvent event, int pointer, int buttons) {
				super.onTouchCancelled(event, pointer, buttons);
			}

			@Override
			public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int buttons) {
				super.onTouchUp(event, x, y, pointer, buttons);
			}


			@Override
			public void onTouchDown(UIInputEvent event, float x, float y, int pointer, int buttons) {
				super.onTouchDown(event, x, y, pointer, buttons);
				touchState = TOUCH_STATE_SHARE;
				// Reset to SHARE first, so that no handling view, or a mode that is neither ALL
				// nor SLIDE_UP_DOWN, yields SHARE instead of the previous gesture's state.
				touchState = resolveTouchState(event, x, y, pointer, buttons);
				pressed = true;
			}

			@Override
			public void onTouchDragged(UIInputEvent event, float x, float y, int pointer, int buttons) {
				super.onTouchDragged(event, x, y, pointer, buttons);
				// Only the first drag after a down applies the state chosen at down; later drags
				// act only while the state is still SHARE.
				if (pressed) applyTouchState(touchState);
				if (TOUCH_STATE_SHARE == touchState) {
					touchState = resolveTouchState(event, x, y, pointer, buttons);
					applyTouchState(touchState);
				}
				pressed = false;
			}
		});
	}
	private int resolveTouchState(UIInputEvent event, float x, float y,	int pointer, int buttons) {
		int newState = touchState;
		// Extra pointers, and a missing Gdx.app, always share.
		if (pointer > 0 || Gdx.app == null) {
			touchState = TOUCH_STATE_SHARE;
			return touchState;
		}
		if (event.getType() == InputEvent.Type.touchDown){
			boolean found = false;
			touchedView = null;
			touchMode = WidgetTouchMode.NOUSE;
			hitChain.clear();
			lastTouchPoint.x = (int) x;
			lastTouchPoint.y = (int) y;
			hasMoved = false;
			UINode resultWidget = super.hit(lastTouchPoint.x, lastTouchPoint.y, true);
			if (resultWidget != null && resultWidget instanceof UIView) {
				hitChain.clear();
				Array<UINode> chain = hitChain;
				// Ancestors are collected up to the root so applyTouchState can cancel focus on a
				// slice of them.
				UINode parentNode = resultWidget.getParentNode();
				while (parentNode != null) {
					chain.add(parentNode);
					parentNode = parentNode.getParentNode();
				}
				if(resultWidget instanceof UIView){
					touchedView = (UIView) resultWidget;
					touchMode = touchedView.getHandleTP();
					found = touchMode != WidgetTouchMode.NOUSE;
				}
				
				// Otherwise look for the nearest ancestor view that handles touches
				if (!found)
					for (int i = 0, size = chain.size; i < size; i ++) {
						UINode chainN = chain.get(i);
						if (chainN instanceof UIView){
							touchedView = (UIView)chainN;
							touchMode = touchedView.getHandleTP();
							if (touchMode != WidgetTouchMode.NOUSE) {
								found = true;
								break;
							}
						}
					}
			}
			if (found) {
				if (touchMode == WidgetTouchMode.ALL)
					newState = TOUCH_STATE_HANDLE;
				else if (touchMode == WidgetTouchMode.SLIDE_UP_DOWN)
					newState = TOUCH_STATE_SHARE;
			}
		}else if (event.getType() == InputEvent.Type.touchDragged && WidgetTouchMode.SLIDE_UP_DOWN == touchMode) {
			int xDiff = (int) Math.abs(x - lastTouchPoint.x);
			// Once one drag has crossed the threshold, the state stays fixed for the rest of the
			// gesture.
			if (hasMoved) return newState;
			int yDiff = (int) Math.abs(y - lastTouchPoint.y);

			// The threshold is 8 units per axis, and y is tested last so it wins: a move of x 10,
			// y 12 gives HANDLE, while x 10, y 3 gives NOUSE.
			boolean xMoved = xDiff > 8;
			boolean yMoved = yDiff > 8;

			if (xMoved || yMoved) {
				hasMoved = true;
			}

			if (xMoved) {
				newState = TOUCH_STATE_NOUSE;
			}
			if (yMoved) {
				newState = TOUCH_STATE_HANDLE;
			}
		}
		return newState;
	}
	private void applyTouchState(int state) {
		if (TOUCH_STATE_HANDLE == state) {
			boolean hasChildConsumed = false;
			// If this view was hit itself, every ancestor loses touch focus; otherwise only the
			// ancestors above this one do.
			if (this == touchedView){
				hasChildConsumed = true;
			}
				
			int size = hitChain.size;
			for (int i = 0; i < size; i ++) {
				UINode chainN = hitChain.get(i);
				if (hasChildConsumed) {
					UIStage.getInstance().cancelTouchFocus(chainN);
				}
				else if (this == chainN) {
					hasChildConsumed = true;
				}
			}
		} else if (TOUCH_STATE_NOUSE == state) {
			// Gives the gesture away by cancelling focus on the touched view and on its ancestors
			// up to and including this one, so outer views keep it.
			UIStage.getInstance().cancelTouchFocus(touchedView);
			if (this == touchedView){
				return;
			}
				
			int size = hitChain.size;
			for (int i = 0; i < size; i ++) {
				UINode chainN = hitChain.get(i);
				UIStage.getInstance().cancelTouchFocus(chainN);
				if (this == chainN){
					return;
				}
					
			}
		}
	}
}
