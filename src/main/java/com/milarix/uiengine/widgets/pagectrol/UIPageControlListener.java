package com.milarix.uiengine.widgets.pagectrol;

/**
 * Told how the pages of a {@link UIPageControl} move.
 */
public interface UIPageControlListener {
	/** The pages start moving (drag, fling or snap). */
	void onPageBeginMoving(UIPageControl pageControl);

	/** The pages stopped moving. */
	void onPageEndMoving(UIPageControl pageControl);

	/** The offset of the pages changed. */
	void onPageOffset(UIPageControl pageControl);

	/** During a snap, the page nearest to the middle changed. */
	void onPageChanged(UIPageControl pageControl, int page);

	/** The current page changed. */
	void onPageSwitch(UIPageControl pageControl, int page);
}
