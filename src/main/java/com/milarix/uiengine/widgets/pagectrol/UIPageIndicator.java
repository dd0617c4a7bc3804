package com.milarix.uiengine.widgets.pagectrol;

import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

/**
 * Shows which page of a {@link UIPageControl} is current. The page control tells it of every
 * page added or removed and of every page change.
 */
public abstract class UIPageIndicator extends UIView {
	public UIPageIndicator() {
		super();
	}

	/** The indicator is attached to a control holding pageCount pages, currentPage shown. */
	public abstract void initWithPages(int pageCount, int currentPage);

	public abstract void onPageAdded(int index);

	public abstract void onPageRemoved(UINode page, int index);

	public abstract void onPageAllRemoved();

	public abstract void onPageChanged(int page);
}
