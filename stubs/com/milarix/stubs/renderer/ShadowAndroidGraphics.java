package com.milarix.stubs.renderer;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part of the renderer stand-in: AndroidGraphics asks EGL whether OpenGL ES 2.0
 * exists, and Robolectric has no EGL. This Robolectric shadow answers yes
 * (robolectric.properties lists it, with com.badlogic.gdx.backends.android instrumented).
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
