package com.milarix.uiengine.backends.android;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;

/**
 * The engine's Android hosts (activity, embedded view, keyguard): a libGDX Android application
 * with the soft keyboard (IME) parts.
 */
public interface UIAndroidApplicationBase extends AndroidApplicationBase {
	public UIAndroidEditText getEditText();

	public UIAndroidIMEHandler getIMEHandler();

	public UIAndroidTextInputWraper getTextInputWraper();

	/** Opens (true) or closes (false) the soft keyboard. */
	public void setIMEKeyboardState(boolean open);
}
