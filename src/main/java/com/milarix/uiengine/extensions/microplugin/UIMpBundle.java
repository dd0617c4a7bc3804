/*
 * Declares the contract for one installed plugin bundle. It covers the lifecycle state codes, the
 * bundle's identity and plain or localized metadata, its archive, context and manifest header, and
 * the services it registered or uses. Its lifecycle operations (start, stop, uninstall, update
 * from a stream) can fail with the checked UIMpBundleException.
 */
package com.milarix.uiengine.extensions.microplugin;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.utils.UIDictionary;

import java.io.InputStream;

public interface UIMpBundle extends Comparable<UIMpBundle> {
	/**
	 * Each state code is a distinct single bit (0x01 through 0x20), so any set of states fits in
	 * one int mask without overlap.
	 */
	public static final int UNINSTALLED = 0x00000001;
	public static final int INSTALLED = 0x00000002;
	public static final int RESOLVED = 0x00000004;

	public static final int STARTING = 0x00000008;
	public static final int STOPPING = 0x00000010;

	public static final int ACTIVE = 0x00000020;

	public UIMpBundleArchive getBundleArchive();

	public UIMpBundleContext getBundleContext();

	public String getBundleDescription();

	public String getBundleDescription(String phase, String locale);

	public Pixmap getBundleIcon();

	public int getBundleId();

	public String getBundleName();

	public String getBundleName(String phase, String locale);

	public String getBundleProvider();

	/**
	 * Returns one of the state constants declared above.
	 */
	public int getBundleState();

	public String getBundleVersion();

	public UIDictionary getHeader();

	public UIMpServiceReference[] getRegisteredServices();

	public UIMpServiceReference[] getServicesInUse();

	public void start() throws UIMpBundleException;

	public void stop() throws UIMpBundleException;

	public void uninstall() throws UIMpBundleException;

	public void update(InputStream is) throws UIMpBundleException;

}
