package com.milarix.uiengine.widgets.common;

/**
 * One entry of a control's dispatch table: the event bit and the handler it calls.
 */
public class ControlHandlerEntry {
	public final int event;
	public final UIControlHandler handler;

	public ControlHandlerEntry(int event, UIControlHandler handler) {
		this.event = event;
		this.handler = handler;
	}

	public void dispatch(UIControl control) {
		if (handler != null) {
			handler.onControlEvent(control, event);
		}
	}
}
