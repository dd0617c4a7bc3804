package com.milarix.engine.framework.widget.listener;

import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIView;

/**
 * 长按
 */
public interface LongPressListener{
	/**
	 * 长按
	 * 
	 * @param  view
	 * 				  长按的view
	 * 
	 * @param  event
	 */
	public void onLongPress(UIView view, UIInputEvent event);
}
