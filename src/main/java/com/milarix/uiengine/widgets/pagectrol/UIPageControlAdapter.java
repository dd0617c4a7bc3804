package com.milarix.uiengine.widgets.pagectrol;

/**
 * A {@link UIPageControlListener} whose methods do nothing; override the ones you need.
 */
public class UIPageControlAdapter implements UIPageControlListener {
	@Override
	public void onPageBeginMoving(UIPageControl pageControl) {
	}

	@Override
	public void onPageEndMoving(UIPageControl pageControl) {
	}

	@Override
	public void onPageOffset(UIPageControl pageControl) {
	}

	@Override
	public void onPageChanged(UIPageControl pageControl, int page) {
	}

	@Override
	public void onPageSwitch(UIPageControl pageControl, int page) {
	}
}
