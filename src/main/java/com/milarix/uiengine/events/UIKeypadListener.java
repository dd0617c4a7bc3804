package com.milarix.uiengine.events;

/**
 * Back and menu key callbacks, sent by {@link UIKeypadDispatcher}.
 */
public interface UIKeypadListener {
	public void onKeyBackDown();

	public void onKeyBackUp();

	public void onKeyMenuDown();

	public void onKeyMenuUp();
}
