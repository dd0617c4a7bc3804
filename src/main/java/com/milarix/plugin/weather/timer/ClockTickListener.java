package com.milarix.plugin.weather.timer;

import com.milarix.uiengine.nodes.UIView;

/**
 * Receiver for ClockTimer ticks. getView decides whether a tick is delivered.
 */
public interface ClockTickListener {
	// Called on the GL thread on every tick while the timer is running.
	public void onTick();
	/**
	 * Ticks are dropped while this view is not visible from the root.
	 */
	UIView getView();
}
