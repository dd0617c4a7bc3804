package com.milarix.uiengine.utils;

/**
 * A text input that the soft keyboard (IME) can be attached to, through {@link UIIMEDispatcher}.
 */
public interface UIIMEListener {
	public boolean attachToIME();

	public boolean detachFromIME();

	/** @return whether this listener may become the one the IME writes to */
	public boolean canAttachToIME();

	/** @return whether this listener may stop being the one the IME writes to */
	public boolean canDetachFromIME();

	public void onAttachedToIME();

	public void onDetachedFromIME();

	public void onInsertText(String text);

	public void onDeleteBackward();

	public String onQueryContentText();
}
