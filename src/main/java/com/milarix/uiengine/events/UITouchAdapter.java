/*
 * Forwards each of the four touch callbacks that a UIView's input listener receives to the wrapped
 * UITouchListener, unchanged.
 */
package com.milarix.uiengine.events;

import com.milarix.uiengine.nodes.UIView;

/**
 * Input listener that hands the touch events of a {@link UIView} to a {@link UITouchListener}.
 */
public class UITouchAdapter extends UIInputListener {
	protected final UITouchListener mTouchListener;

	/**
	 * The listener is used without a null check, so it must be non-null before the first event
	 * arrives.
	 */
	public UITouchAdapter(UITouchListener listener) {
		mTouchListener = listener;
	}

	@Override
	public boolean touchDown(UIView view, UIInputEvent event) {
		// The listener's result is returned as the adapter's own answer to touchDown.
		return mTouchListener.onTouchDown(view, event);
	}

	@Override
	public void touchDragged(UIView view, UIInputEvent event) {
		mTouchListener.onTouchDragged(view, event);
	}

	@Override
	public void touchUp(UIView view, UIInputEvent event) {
		mTouchListener.onTouchUp(view, event);
	}

	@Override
	public void touchCancelled(UIView view, UIInputEvent event) {
		mTouchListener.onTouchCancelled(view, event);
	}
}
