package com.milarix.uiengine.extensions.microplugin;

/**
 * Entry point of a bundle. Its class is named by the "Plugin-Activator" entry of the bundle's
 * manifest and is created through the bundle's class loader with its public no-argument
 * constructor when the bundle starts.
 */
public interface UIMpBundleActivator {
	public void onStart(UIMpBundleContext context) throws UIMpBundleException;

	public void onStop(UIMpBundleContext context) throws UIMpBundleException;
}
