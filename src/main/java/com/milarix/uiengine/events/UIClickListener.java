package com.milarix.uiengine.events;

import com.milarix.uiengine.nodes.UIView;

/**
 * Click callback of a {@link UIView}; {@link UIClickAdapter} turns input events into clicks.
 */
public interface UIClickListener {
	public void onClick(UIView view, UIInputEvent event);
}
