/*
 * Turns scene2d events into change callbacks: handle passes only a UIChangeEvent, and only one
 * whose listener actor is a UIView, to onChanged on the wrapped listener. The adapter can be its
 * own listener, in which case a subclass overrides the empty onChanged.
 */
package com.milarix.uiengine.events;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.milarix.uiengine.log.UILogTrace;
import com.milarix.uiengine.nodes.UIView;

public class UIChangeAdapter implements EventListener, UIChangeListener {
	private final UIChangeListener mChangeListener;
	private final String mTag = "UIChangeAdapter";

	public UIChangeAdapter() {
		mChangeListener = this;
	}

	public UIChangeAdapter(UIChangeListener listener) {
		// A null listener falls back to this adapter, so handle always has a listener to call.
		mChangeListener = (listener != null) ? listener : this;
	}

	public UIChangeListener getChangeListener() {
		return mChangeListener;
	}

	@Override
	public boolean handle(Event event) {
		UILogTrace.Log(mTag, "handle");
		if (event instanceof UIChangeEvent) {
			UILogTrace.Log(mTag, "handle getListenerActor");
			final Actor actor = event.getListenerActor();

			if (actor instanceof UIView) {
				UILogTrace.Log(mTag, "handle onChanged");

				mChangeListener.onChanged((UIView) actor, (UIChangeEvent) event);
			}
		}
		// Always returns false, so the event is never reported as handled even after onChanged has
		// run.
		return false;
	}

	@Override
	public void onChanged(UIView view, UIChangeEvent event) {
	}

}
