package com.milarix.uiengine.extensions.microplugin;

/**
 * A change of a bundle's life cycle. Types: 1 installed, 2 started, 4 stopped, 16 uninstalled,
 * 32 resolved, 64 unresolved, 128 starting, 256 stopping.
 */
public class UIMpBundleEvent {
	private final int type;

	private final UIMpBundle bundle;

	public UIMpBundleEvent(int type, UIMpBundle bundle) {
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
