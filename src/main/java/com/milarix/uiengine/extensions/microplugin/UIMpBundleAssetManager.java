/*
 * Reads a bundle's assets, either as an input stream per location or as a virtual stream.
 */
package com.milarix.uiengine.extensions.microplugin;

import com.milarix.uiengine.utils.UIVirtualStream;

import java.io.InputStream;

public interface UIMpBundleAssetManager {
	public UIVirtualStream asVirtualStream() throws UIMpBundleException;

	public void close() throws UIMpBundleException;

	public InputStream open(String location) throws UIMpBundleException;
}
