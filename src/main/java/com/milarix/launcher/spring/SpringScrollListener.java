package com.milarix.launcher.spring;

/**
 * Told by a SpringScrollView each time its content position is clamped while a spring is on.
 */
public interface SpringScrollListener {
	void onScrolled(SpringScrollView view);
}
