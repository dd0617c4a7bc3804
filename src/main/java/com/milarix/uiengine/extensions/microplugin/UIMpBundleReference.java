/*
 * Anything that can name the bundle it belongs to.
 */
package com.milarix.uiengine.extensions.microplugin;

public interface UIMpBundleReference {
	public UIMpBundle getBundle();
}
