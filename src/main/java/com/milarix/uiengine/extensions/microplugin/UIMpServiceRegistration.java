/*
 * What registering a service yields: a handle to its reference.
 */
package com.milarix.uiengine.extensions.microplugin;

public interface UIMpServiceRegistration {
	public UIMpServiceReference getReference();
}
