/*
 * Receives bundle life-cycle changes, whose types UIMpBundleEvent lists.
 */
package com.milarix.uiengine.extensions.microplugin;

public interface UIMpBundleListener {
	public void onBundleChanged(UIMpBundleEvent event);
}
