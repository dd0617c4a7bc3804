/*
 * Installs the engine's Android services into the shared Gdx fields when the activity is created,
 * then builds the IME handler and text input wrapper that its getters expose. Keyboard open and
 * close requests become messages posted to that IME handler; an open request also carries the
 * content text queried from the IME dispatcher.
 */
package com.milarix.uiengine.backends.android;

import android.os.Bundle;
import android.os.Message;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.milarix.uiengine.Gdx;
import com.milarix.uiengine.font.UITrueTypeFont;
import com.milarix.uiengine.utils.UIIMEDispatcher;

/**
 * Provides access to the Android UI activity.
 */
public class UIAndroidActivity extends AndroidApplication implements UIAndroidApplicationBase {

	protected UIAndroidEditText mEditText;

	protected UIAndroidIMEHandler mIMEHandler;

	protected UIAndroidTextInputWraper mInputWraper;

	/** @see com.milarix.uiengine.backends.android.UIAndroidApplicationBase#getEditText() */
	@Override
	public UIAndroidEditText getEditText(){
		return mEditText;
	}

	/** @see com.milarix.uiengine.backends.android.UIAndroidApplicationBase#getIMEHandler() */
	@Override
	public UIAndroidIMEHandler getIMEHandler() {
		return mIMEHandler;
	}

	/** @see com.milarix.uiengine.backends.android.UIAndroidApplicationBase#getTextInputWraper() */
	@Override
	public UIAndroidTextInputWraper getTextInputWraper() {
		return mInputWraper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context wraps this activity, so its application context and UI-thread calls come
		// from here.
		Gdx.cntx = new UIAndroidContext(this);
		Gdx.font = new UITrueTypeFont();
		Gdx.viewConfiguration = new UIAndroidViewConfiguration(this);
		Gdx.databaseFactory = new UIAndroidDatabaseFactory();
		// Both are created only here, so their getters return null before onCreate, and
		// setIMEKeyboardState cannot be called before it.
		mIMEHandler = new UIAndroidIMEHandler(this);
		mInputWraper = new UIAndroidTextInputWraper(this);
	}

	/**
	 * Asks the IME handler to open (with the current content text) or close the keyboard.
	 */
	@Override
	public void setIMEKeyboardState(boolean open) {
		Message message = new Message();
		if (open) {
			// Opening carries the current content text in obj.
			message.what = UIAndroidIMEHandler.HANDLER_OPEN_IME_KEYBOARD;
			message.obj = UIIMEDispatcher.getInstance().dispatchQueryContentText();
		} else {
			// Closing sends no obj; the handler sees only the what code.
			message.what = UIAndroidIMEHandler.HANDLER_CLOSE_IME_KEYBOARD;
		}
		mIMEHandler.sendMessage(message);
	}
}
