/*
 * Receives framework events: started, error or stopped.
 */
package com.milarix.uiengine.extensions.microplugin;

public interface UIMpFrameworkListener {
	public void onFrameworkEvent(UIMpFrameworkEvent event);
}
