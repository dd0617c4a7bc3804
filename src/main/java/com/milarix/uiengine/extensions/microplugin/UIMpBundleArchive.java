/*
 * Gives access to a bundle's packaged archive: its location, manifest header, class loader and
 * assets, plus opening, closing and deleting it.
 */
package com.milarix.uiengine.extensions.microplugin;

import com.milarix.uiengine.utils.UIDictionary;

public interface UIMpBundleArchive {
	public void closeAndDelete();

	public void closeArchive();

	public boolean exists();

	public UIMpBundleAssetManager getAssetManager();

	public ClassLoader getClassLoader();

	public UIDictionary getHeader();

	public String getLocation();

	public UIMpBundleArchive openArchive();
}
