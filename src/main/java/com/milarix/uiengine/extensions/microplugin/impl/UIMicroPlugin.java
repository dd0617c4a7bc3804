/*
 * Lazily created, process-wide singleton that creates at most one UIMpFrameworkImpl and stops it
 * on disposal. Later newFramework calls return the existing framework and ignore the new
 * configuration. destroyInstance stops that framework and then drops the singleton, so the next
 * getInstance starts afresh.
 */
package com.milarix.uiengine.extensions.microplugin.impl;

import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.extensions.microplugin.UIMpBundleException;
import com.milarix.uiengine.extensions.microplugin.UIMpFramework;
import com.milarix.uiengine.extensions.microplugin.UIMpFrameworkFactory;
import com.milarix.uiengine.utils.UIDictionary;

public final class UIMicroPlugin implements Disposable, UIMpFrameworkFactory {
	private static UIMicroPlugin instance;

	public static void destroyInstance() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}

	public static UIMicroPlugin getInstance() {
		if (instance == null) {
			instance = new UIMicroPlugin();
		}

		return instance;
	}

	private UIMpFramework framework;

	private UIMicroPlugin() {
	}

	@Override
	public void dispose() {
		if (framework != null) {
			try {
				// A failed stop is only printed; the reference is cleared regardless, so a later
				// newFramework builds a new framework.
				framework.stop();
			} catch (UIMpBundleException e) {
				e.printStackTrace();
			}

			framework = null;
		}
	}

	@Override
	public UIMpFramework newFramework(UIDictionary configuration) {
		if (framework == null) {
			framework = new UIMpFrameworkImpl(configuration);
		}

		return framework;
	}
}
