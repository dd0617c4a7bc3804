/*
 * Declares what a bundle sees of the plugin framework. This includes registering and removing
 * bundle, framework and service listeners, and looking up itself or other bundles. It also covers
 * registering, fetching and releasing services by class name, installing a new bundle from a
 * stream, and reaching its assets and local storage path.
 */
package com.milarix.uiengine.extensions.microplugin;

import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.utils.UIDictionary;

import java.io.InputStream;

public interface UIMpBundleContext extends UIMpBundleReference {
	public void addBundleListener(UIMpBundleListener listener);

	public void addFrameworkListener(UIMpFrameworkListener listener);

	public void addServiceListener(UIMpServiceListener listener);

	public UIMpBundleAssetManager getAssets();

	@Override
	public UIMpBundle getBundle();

	/**
	 * Looks up another bundle by the same int id that UIMpBundle.getBundleId returns.
	 */
	public UIMpBundle getBundle(int id);

	public Array getBundles();

	public String getLocalStoragePath();

	public Object getService(UIMpServiceReference reference);

	public UIMpServiceReference getServiceReference(String clazz);

	public void installBundle(InputStream is, UIMpBundleListener listener) throws UIMpBundleException;

	public UIMpServiceRegistration registerService(String clazz, Object service, UIDictionary properties);

	public void removeBundleListener(UIMpBundleListener listener);

	public void removeFrameworkListener(UIMpFrameworkListener listener);

	public void removeServiceListener(UIMpServiceListener listener);

	/**
	 * Releases a service fetched with getService for the same reference.
	 */
	public boolean ungetService(UIMpServiceReference reference);

}
