/*
 * Plugin that does nothing: every getter returns zero, false or null, and the lifecycle methods
 * and the user-data setter ignore their input.
 */
package com.milarix.engine.framework.plugin;

import android.graphics.Bitmap;

public class EmptyPlugin implements Plugin {

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public Bitmap getPreview() {
		return null;
	}

	@Override
	public Object getUserData() {
		return null;
	}

	@Override
	public void setUserData(Object userData) {
	}

	@Override
	public Object invoke(Object ... args) {
		return null;
	}
	
	/**
	 * Not part of the Plugin interface, and returns zero like getId.
	 */
	public int getDefaultId() {
		return 0;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public float getScaleX() {
		return 0;
	}

	@Override
	public float getScaleY() {
		return 0;
	}

	@Override
	public int getSpanX() {
		return 0;
	}

	@Override
	public int getSpanY() {
		return 0;
	}
	
	@Override
	public boolean isSameAs(Plugin other) {
		// Always false, so this plugin does not match even itself.
		return false;
	}

	@Override
	public boolean isResizable() {
		return false;
	}
}
