/*
 * Fetches the ViewConfiguration for one Context once, in the constructor, and passes on its scaled
 * touch slops; the scroll friction instead comes from a static platform value.
 */
package com.milarix.uiengine.backends.android;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * The platform's touch slops and scroll friction (Gdx.viewConfiguration), from android.view.ViewConfiguration.
 */
public class UIAndroidViewConfiguration {
	private final ViewConfiguration configuration;

	public UIAndroidViewConfiguration(Context context) {
		configuration = ViewConfiguration.get(context);
	}

	public int getScaledTouchSlop() {
		return configuration.getScaledTouchSlop();
	}

	public int getScaledWindowTouchSlop() {
		return configuration.getScaledWindowTouchSlop();
	}

	public float getScrollFriction() {
		// Static, so the result does not depend on the context given to the constructor.
		return ViewConfiguration.getScrollFriction();
	}
}
