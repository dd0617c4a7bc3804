/*
 * Hosts scrollable nodes inside a clipped inner content view and keeps that view's position within
 * bounds computed from its children. Touch and fling gestures go to an optional SpringPhys, which
 * is where movement comes from. The view itself only recomputes bounds, scroll-bar sizes and
 * clamping. Adding an item, a size change and refreshLayout all run updateBounds, then
 * updateScrollBars, then clampPosition, because the later two read the bounds the first one
 * writes.
 */
package com.milarix.launcher.spring;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.events.UIGestureListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.springEffect.SpringPhys;
import com.milarix.uiengine.widgets.scrollable.UIOverScroller;

import java.util.ArrayList;

public class SpringScrollView extends UIView implements UIGestureListener {
	
	private SpringScrollListener scrollListener;
	
	private float contentWidth;
	private float contentHeight;
	private float overScrollX;
	private float overScrollY;
	private SpringPhys springPhys;
	private float paddingRight;
	private float paddingTop;
	private float paddingBottom;
	private float paddingLeft;
	private boolean springEnabled;
	private boolean horizontalSpring;
	private boolean verticalSpring;

	private UINode horizontalBar;
	private UINode verticalBar;

	private UIOverScroller scroller;
	private UIView content;

	private float scrollTime;

	public SpringScrollView() {
		this(null);
	}

	/**
	 * A null scroller is replaced by a new UIOverScroller. Registering itself as gesture listener
	 * routes touches to the spring handlers below.
	 */
	public SpringScrollView(UIOverScroller scroller) {
		
		this.scroller = scroller == null ? new UIOverScroller() : scroller;

		content = new ContentView();
		addChild(content);

		setClippingToBounds(true);

		enableTouch();
		setOnGestureListener(this);
	}

	public void setSpringEnabled(boolean enable) {
		this.springEnabled = enable;
	}

	public void setScrollTime(float time) {
		this.scrollTime = time;
	}
	
	/**
	 * Zero when content sits at its rest x of -contentMinX; moving content 100 units left gives
	 * 100.
	 */
	public float getOffsetX() {
		return -contentMinX - content.getX();
	}

	/**
	 * Zero when the content's top edge is aligned with the view's top (y = height - contentMaxY),
	 * and it grows as content moves up.
	 */
	public float getOffsetY() {
		return content.getY() - (getHeight() - contentMaxY);
	}
	
	public UINode findChild(String name) {
		return content.getChildByName(name);
	}
	
	private float getScrollRatioX() {
		return getOffsetX() / contentWidth;
	}
	
	private float getScrollRatioY() {
		return getOffsetY() / contentHeight;
	}


	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		updateBounds();
		updateScrollBars();
		clampPosition();
	}

	public void setSpringPhys(SpringPhys springPhys) {
		this.springPhys = springPhys;
	}

	/**
	 * The event's stage coordinates are forwarded rather than the local x and y; without a
	 * springPhys, touches move nothing.
	 */
	@Override
	public void onTouchDown(UIInputEvent event, float x, float y, int pointer, int button) {
		if (springPhys != null) {
			springPhys.touchDown(event.getStageX(), event.getStageY(), event.getPointer(), event.getButton());
		}
	}

	@Override
	public void onTouchDragged(UIInputEvent event, float x, float y, int pointer, int button) {
		if (springPhys != null) {
			springPhys.touchDragged(event.getStageX(), event.getStageY(), event.getPointer());
		}
	}

	@Override
	public void onTouchUp(UIInputEvent event, float x, float y, int pointer, int button) {
		if (springPhys != null) {
			springPhys.touchUp(event.getStageX(), event.getStageY(), event.getPointer(), event.getButton());
		}
	}

	@Override
	public void onTouchCancelled(UIInputEvent event, int pointer, int button) {
		// Handled as a release; the -1 coordinates go unused because onTouchUp reads stage
		// coordinates from the event.
		onTouchUp(event, -1 , -1, pointer, button);
	}

	@Override
	public void onTap(UIInputEvent event, float x, float y, int count, int button) {
	}
	
	@Override
	public boolean onLongPress(UIInputEvent event, float x, float y) {
		return false;
	}

	@Override
	public void onFling(UIInputEvent event, float velocityX, float velocityY, int button) {
		if (springPhys != null) {
			springPhys.onFling(event, velocityX, velocityY, button);
		}
	}

	@Override
	public void onPan(UIInputEvent event, float x, float y, float deltaX, float deltaY) {
	}

	@Override
	public void onZoom(UIInputEvent event, float initialDistance, float distance) {
	}

	@Override
	public void onPinch(UIInputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1,
			Vector2 pointer2) {
	}
	
	public void addItem(UINode item) {
		addItemWithZOrder(item, item.getZOrder(), item.getName());
	}

	public void addItemWithZOrder(UINode item, int ZOrder, String tag) {
		content.addChild(item, ZOrder, tag);

		updateBounds();

		// When mRunning is false, content is first put at its rest position, with the left and top
		// of the bounds aligned to the view, and only then clamped.
		if (!mRunning) {
			content.setPosition(-contentMinX, getHeight() - contentMaxY);
		}
		
		updateScrollBars();
		clampPosition();
	}

	public void refreshLayout() {
		updateBounds();
		updateScrollBars();
		clampPosition();
	}

	private float contentMinX;
	private float contentMaxX;
	private float contentMaxY;
	private float contentMinY;

	/**
	 * Takes the union of child rectangles, subtracting the origin unless the anchor point is
	 * ignored, and widens it by the paddings. Example: children spanning x 0–100 and 150–200 with
	 * padding 10 on each side give minX -10, maxX 210 and width 220. An empty child list leaves
	 * the ±Float.MAX_VALUE sentinels, so both sizes come out negative. A null list leaves the
	 * previous values untouched.
	 */
	private void updateBounds() {
		if(content != null) {
			contentMinX = Float.MAX_VALUE;
			contentMaxX = -Float.MAX_VALUE;
			contentMaxY = -Float.MAX_VALUE;
			contentMinY = Float.MAX_VALUE;
			final ArrayList<UINode> children = content.getChildren();
			if (children != null) {
				for (UINode widget : children) {
					final float w = widget.getWidth();
					final float h = widget.getHeight();
					final boolean isIgnoreAnchorPoint = widget.isIgnoreAnchorPointForPosition();
					float x = isIgnoreAnchorPoint?widget.getX():widget.getX() - widget.getOriginX();
					float y = isIgnoreAnchorPoint?widget.getY():widget.getY() - widget.getOriginY();
					contentMinX = Math.min(contentMinX, x);
					contentMinY = Math.min(contentMinY, y);
					contentMaxX = Math.max(contentMaxX, x + w);
					contentMaxY = Math.max(contentMaxY, y + h);
				}

				contentMinX -= paddingLeft;
				contentMaxX += paddingRight;
				contentMaxY += paddingTop;
				contentMinY -= paddingBottom;
				contentWidth = contentMaxX - contentMinX;
				contentHeight = contentMaxY - contentMinY;
			}
		}
	}

	/**
	 * x is kept within [width - contentMaxX - overScrollX, -contentMinX + overScrollX]. Example:
	 * width 300, minX 0 and maxX 800 give [-500, 0]. Content only 200 wide gives a lower bound of
	 * 100 above 0, so min picks 0 and pins it left.
	 */
	private void clampPosition() {
		if(content != null) {
			float x = content.getX();
			float y = content.getY();

			x = Math.min(
					Math.max(x, getWidth() - contentMaxX - overScrollX), -contentMinX
							+ overScrollX);
			// Content no taller than the view is top-aligned instead of clamped.
			if (contentHeight <= getHeight()) {
				y = getHeight() - contentMaxY;
			} else {
				y = Math.min(
						Math.max(y, getHeight() - contentMaxY - overScrollY), -contentMinY
								+ overScrollY);
			}
			content.setPosition(x, y);
		}
		
		// Bars follow the just-clamped offsets: the horizontal one along the bottom, the vertical
		// one down the right edge.
		if (horizontalBar != null) {
			horizontalBar.setPosition(getScrollRatioX() * getWidth(), 0);
		}
		if (verticalBar != null) {
			verticalBar.setPosition(getWidth(), getHeight() - getScrollRatioY() * getHeight());
		}

		if (horizontalSpring || verticalSpring) {
			notifyScrollListener();
		}
	}

	private void updateScrollBars () {

		if (horizontalBar != null) {
			if (horizontalBar instanceof UINineSprite) {
				// Bar length is the visible fraction times the view length; for example, view 300
				// over content 1200 gives 75. A non-positive content size gives full length.
				float height = contentWidth <= 0 ? getWidth() : Math.min(1, getWidth() / contentWidth)
						* getWidth();

				// The bar never shrinks below its current length, so its initial size acts as a
				// minimum.
				height = Math.max(horizontalBar.getWidth(), height);
				horizontalBar.setWidth(height);
			}
			
		}
		if (verticalBar != null) {
			if (verticalBar instanceof UINineSprite) {
				float height = contentHeight <= 0 ? getHeight() : Math.min(1, getHeight() / contentHeight)
						* getHeight();

				height = Math.max(verticalBar.getHeight(), height);
				verticalBar.setHeight(height);
			}
		}
	}
	
	private void notifyScrollListener() {
		if (null != scrollListener) {
			scrollListener.onScrolled(this);
		}
	}
	
	static class ContentView extends UIView {

		public ContentView() {
			enableTouch();
			setSize(0, 0);
		}
		
		/**
		 * Skips children whose rectangle, shifted by this view's position, lies wholly outside the
		 * parent's area. Example: parent 300 wide, content at x -500 and a child at x 100, width
		 * 100 span -400..-300, so the child is skipped.
		 */
		@Override
		public boolean isChildVisitable(UINode child) {
			final float pw = mParent.getWidth();
			final float ph = mParent.getHeight();
			final float w = child.getWidth();
			final float h = child.getHeight();
			
			float x = child.isIgnoreAnchorPointForPosition()?child.getX():(child.getX() - child.getOriginX());
			float y = child.isIgnoreAnchorPointForPosition()?child.getY():(child.getY() - child.getOriginY());
			x += getX();
			y += getY();
			
			return !(x + w <= 0 || pw <= x || y + h <= 0 || ph <= y);
		}
		
		/**
		 * Returns itself for any point, so the zero-size node still counts as hit.
		 */
		@Override
		protected UIView hitSelf(float x, float y, boolean touchable) {
			return this;
		}
	}
}
