package com.milarix.uiengine.widgets.scrollable;

/**
 * Told when a {@link UIScrollView} starts and ends a fling and when its content moved.
 */
public interface UIScrollViewListener {
	void onStartFling(UIScrollView scrollView);

	void onEndFling(UIScrollView scrollView);

	void onScrollOffsetChanged(UIScrollView scrollView);
}
