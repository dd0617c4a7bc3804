/*
 * Receives the registered and unregistering events of services.
 */
package com.milarix.uiengine.extensions.microplugin;

public interface UIMpServiceListener {
	public void onServiceChanged(UIMpServiceEvent event);
}
