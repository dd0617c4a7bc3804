/*
 * Treats a zip file at an absolute path as a plugin archive. openArchive opens the ZipFile once
 * and wraps it in an asset manager, and getHeader parses assets/plugin.xml through that manager.
 * getClassLoader hands the path to Gdx.cntx. closeArchive releases the manager before the zip it
 * reads from, and closeAndDelete also removes the file.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleArchive;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleAssetManager;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleException;
import com.milarix.uiengine.utils.UIDictionary;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class UIMpBundleArchiveZipImpl implements UIMpBundleArchive {
	private ZipFile zipFile;

	private UIMpBundleAssetManagerZipImpl assetManager;

	private final String location;

	public UIMpBundleArchiveZipImpl(String location) {
		this.location = location;
	}

	@Override
	public void closeAndDelete() {
		closeArchive();

		FileHandle file = Gdx.files.absolute(location);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void closeArchive() {
		// The asset manager is released first because it reads from this ZipFile.
		if (assetManager != null) {
			try {
				assetManager.close();
			} catch (UIMpBundleException e) {
				e.printStackTrace();
			}

			assetManager = null;
		}

		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			zipFile = null;
		}
	}

	@Override
	public boolean exists() {
		return Gdx.files.absolute(location).exists();
	}

	@Override
	public UIMpBundleAssetManager getAssetManager() {
		return assetManager;
	}

	@Override
	public ClassLoader getClassLoader() {
		return Gdx.cntx.getClassLoader(location);
	}

	@Override
	public UIDictionary getHeader() {
		UIDictionary manifest = null;

		if (assetManager != null) {
			InputStream is = null;

			try {
				is = assetManager.open("assets/plugin.xml");
				// The asset manager returns null for a missing entry, which leaves the manifest
				// null.
				if (is != null) {
					manifest = UIDictionary.createWithInputStream(is);
				}
			} catch (UIMpBundleException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(is);
			}
		}

		return manifest;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public UIMpBundleArchive openArchive() {
		// A failed open is printed and returns null with zipFile still null, so a later call tries
		// again.
		if (zipFile == null) {
			try {
				zipFile = new ZipFile(location);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		if (zipFile != null && assetManager == null) {
			assetManager = new UIMpBundleAssetManagerZipImpl(zipFile);
		}

		return this;
	}
}
