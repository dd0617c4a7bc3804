/*
 * Treats an installed Android package, named in location, as a plugin archive. The constructor
 * gets a package context only when that package's signature matches the host app's. Without that
 * context, exists returns false and openArchive and getClassLoader return null. openArchive must
 * run before getHeader or getAssetManager return anything, because it creates the AssetManager
 * pair that closeArchive later drops.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.utils.StreamUtils;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleArchive;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleAssetManager;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleException;
import com.milarix.uiengine.utils.UIDictionary;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UIMpBundleArchiveApkImpl implements UIMpBundleArchive {
	private AssetManager assetManager;

	private UIMpBundleAssetManagerApkImpl bundleAssetManager;

	private final String location;

	private Context context;

	public UIMpBundleArchiveApkImpl(String location) {
		this.location = location;
		Context activity = (Context) Gdx.cntx.getActivityContext();
		if (activity != null) {
			try {
				// checkSignatures compares the host package with the plugin package; on a mismatch
				// or an unknown package name, context stays null.
				if (activity.getPackageManager().checkSignatures(activity.getPackageName(), location) == PackageManager.SIGNATURE_MATCH) {
					context = activity.createPackageContext(location, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void closeAndDelete() {
		closeArchive();
	}

	@Override
	public void closeArchive() {
		if (bundleAssetManager != null) {
			try {
				bundleAssetManager.close();
			} catch (UIMpBundleException e) {
				e.printStackTrace();
			}

			bundleAssetManager = null;
			assetManager = null;
		}
	}

	@Override
	public boolean exists() {
		return context != null;
	}

	@Override
	public UIMpBundleAssetManager getAssetManager() {
		return bundleAssetManager;
	}

	@SuppressLint("NewApi")
	@Override
	public ClassLoader getClassLoader() {
		if (context != null) {
			Context activity = (Context) Gdx.cntx.getActivityContext();
			if (activity != null) {
				PackageManager pm = activity.getPackageManager();
				try {
					ApplicationInfo appInfo = pm.getApplicationInfo(location, 0);
					String apk = appInfo.sourceDir;
					// Optimized dex output goes to the app-private "ue.dexcache" directory, and
					// the host class loader is the parent, so plugin code resolves host classes
					// through it.
					File cacheDir = activity.getDir("ue.dexcache", Context.MODE_PRIVATE);
					ClassLoader parent = activity.getClassLoader();

					// From API 14 on, BaseDexClassLoader is built directly; older releases get
					// DexClassLoader, which takes the cache directory as a path string.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						return new BaseDexClassLoader(apk, cacheDir, null, parent);
					} else {
						return new DexClassLoader(apk, cacheDir.getAbsolutePath(), null, parent);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	@Override
	public UIDictionary getHeader() {
		UIDictionary manifest = null;

		// plugin.xml is read from the package's asset root; if it is missing, the IOException is
		// printed and null is returned.
		if (assetManager != null) {
			InputStream is = null;

			try {
				is = assetManager.open("plugin.xml");
				if (is != null) {
					manifest = UIDictionary.createWithInputStream(is);
				}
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
		if (context != null) {
			// Reopening an already open archive keeps the existing managers rather than creating
			// new ones.
			if (assetManager == null) {
				assetManager = context.getAssets();
				bundleAssetManager = new UIMpBundleAssetManagerApkImpl(assetManager);
			}
		} else {
			return null;
		}

		return this;
	}
}
