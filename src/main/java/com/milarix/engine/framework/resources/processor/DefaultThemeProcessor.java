package com.milarix.engine.framework.resources.processor;

import android.content.Context;

/**
 * Adds nothing of its own; all behaviour comes from AssetResourceProcessor.
 */
public class DefaultThemeProcessor extends AssetResourceProcessor {
	public DefaultThemeProcessor(Context context) {
		super(context);
	}
}
