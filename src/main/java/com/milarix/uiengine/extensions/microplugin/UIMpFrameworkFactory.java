/*
 * Builds a framework, the system bundle, from a configuration dictionary.
 */
package com.milarix.uiengine.extensions.microplugin;

import com.milarix.uiengine.utils.UIDictionary;

public interface UIMpFrameworkFactory {
	public UIMpFramework newFramework(UIDictionary configuration);
}
