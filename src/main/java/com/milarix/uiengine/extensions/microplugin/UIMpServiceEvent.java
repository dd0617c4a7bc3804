package com.milarix.uiengine.extensions.microplugin;

/**
 * A change of a registered service. Types: 1 registered, 4 unregistering (sent while the service
 * can still be got, before it goes away).
 */
public class UIMpServiceEvent {
	private final int type;

	private final UIMpServiceReference reference;

	public UIMpServiceEvent(int type, UIMpServiceReference reference) {
		this.type = type;
		this.reference = reference;
	}

	public UIMpServiceReference getServiceReference() {
		return reference;
	}

	public int getType() {
		return type;
	}
}
