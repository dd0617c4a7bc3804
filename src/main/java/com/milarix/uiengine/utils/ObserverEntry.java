package com.milarix.uiengine.utils;

/**
 * One registration in {@link UINotificationCenter}: an observer, its listener and the event name.
 * A non-null object given at registration filters the posts: only posts of that object, or of
 * no object, reach the listener.
 */
public class ObserverEntry {
	private final Object observer;
	private final UINotificationListener listener;
	private final String eventName;
	private final Object object;

	public ObserverEntry(Object observer, UINotificationListener listener, String eventName, Object object) {
		this.observer = observer;
		this.listener = listener;
		this.eventName = eventName;
		this.object = object;
	}

	public Object getObserver() {
		return observer;
	}

	public String getEventName() {
		return eventName;
	}

	public void post(Object object) {
		if (listener != null && (this.object == null || object == null || this.object == object)) {
			listener.onReceive(object);
		}
	}
}
