package com.milarix.uiengine.extensions.microplugin;

public interface UIMpServiceReference {
	/** The bundle that registered the service, or null once the service is unregistered. */
	public UIMpBundle getBundle();
}
