package com.milarix.uiengine.widgets.draglayer;

/**
 * A view that scrolls when a drag stays at the edge of the drag layer.
 */
public interface UIDragScroller {
	void onScrollLeft();

	void onScrollRight();

	void onScrollUp();

	void onScrollDown();

	/**
	 * The drag entered the scroll zone at one edge.
	 * @param direction UIDragLayer.SCROLL_LEFT/RIGHT/UP/DOWN
	 * @return true if the view can scroll that way
	 */
	boolean onEnterScrollArea(float x, float y, int direction);

	/** The drag left the scroll zone; true when it had entered it. */
	boolean onExitScrollArea();

	boolean supportsHorizontal();

	boolean supportsVertical();
}
