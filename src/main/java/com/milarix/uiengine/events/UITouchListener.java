package com.milarix.uiengine.events;

import com.milarix.uiengine.nodes.UIView;

/**
 * Touch callbacks of a {@link UIView}; {@link UITouchAdapter} forwards the input events to them.
 */
public interface UITouchListener {
	/** @return true to take the touch focus, so that the drag and up events follow */
	public boolean onTouchDown(UIView view, UIInputEvent event);

	public void onTouchDragged(UIView view, UIInputEvent event);

	public void onTouchUp(UIView view, UIInputEvent event);

	public void onTouchCancelled(UIView view, UIInputEvent event);
}
