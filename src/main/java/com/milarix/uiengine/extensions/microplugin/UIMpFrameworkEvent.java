package com.milarix.uiengine.extensions.microplugin;

/**
 * A framework event. Types: 1 started, 2 error (a listener, an activator or a service failed in
 * the bundle given), 4 stopped.
 */
public class UIMpFrameworkEvent {
	private final int type;

	private final UIMpBundle bundle;

	public UIMpFrameworkEvent(int type, UIMpBundle bundle) {
		this.type = type;
		this.bundle = bundle;
	}

	public UIMpBundle getBundle() {
		return bundle;
	}

	public int getType() {
		return type;
	}
}
