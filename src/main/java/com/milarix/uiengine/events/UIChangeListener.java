package com.milarix.uiengine.events;

import com.milarix.uiengine.nodes.UIView;

/**
 * Change callback of a {@link UIView}, wrapped by {@link UIChangeAdapter}.
 */
public interface UIChangeListener {
	public void onChanged(UIView view, UIChangeEvent event);
}
