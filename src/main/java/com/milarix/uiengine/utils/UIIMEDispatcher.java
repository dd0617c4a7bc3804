package com.milarix.uiengine.utils;

/**
 * Sends the text typed on the IME to the one attached {@link UIIMEListener}.
 */
public class UIIMEDispatcher {
	private static UIIMEDispatcher instance;

	private UIIMEListener listener;

	public static UIIMEDispatcher getInstance() {
		if (instance == null) {
			instance = new UIIMEDispatcher();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	/**
	 * Attaches the listener when it and the one attached now agree (canAttachToIME and
	 * canDetachFromIME); the one attached before is told that it was detached.
	 */
	public boolean attachListenerToIME(UIIMEListener newListener) {
		if (newListener == null) {
			return false;
		}
		if (listener == newListener) {
			return true;
		}
		if ((listener != null && !listener.canDetachFromIME()) || !newListener.canAttachToIME()) {
			return false;
		}
		UIIMEListener oldListener = listener;
		listener = newListener;
		if (oldListener != null) {
			oldListener.onDetachedFromIME();
		}
		newListener.onAttachedToIME();
		return true;
	}

	public boolean detachListenerFromIME(UIIMEListener oldListener) {
		if (oldListener == null || listener != oldListener || !oldListener.canDetachFromIME()) {
			return false;
		}
		listener = null;
		oldListener.onDetachedFromIME();
		return true;
	}

	public void dispatchInsertText(String text) {
		if (listener != null && text != null) {
			listener.onInsertText(text);
		}
	}

	public void dispatchDeleteBackward() {
		if (listener != null) {
			listener.onDeleteBackward();
		}
	}

	public String dispatchQueryContentText() {
		return listener != null ? listener.onQueryContentText() : null;
	}

	public UIIMEListener getListener() {
		return listener;
	}
}
