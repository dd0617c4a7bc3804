package com.milarix.uiengine.widgets.common;

/**
 * Handler registered on a {@link UIControl} for one or more control events.
 */
public interface UIControlHandler {
	/**
	 * Called when the control sends an event this handler was added for.
	 * @param control the control that sent the event
	 * @param event the single event bit (UIControl.EVENT_*)
	 */
	void onControlEvent(UIControl control, int event);
}
