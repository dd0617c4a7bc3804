/*
 * Lays out views made by a subclass in a grid with a fixed number of columns inside a vertically
 * scrolling area. setItems stores the list and calls rebuildItems. rebuildItems disposes the
 * previous cell views, asks createItemView for one view per item and attaches a click handler that
 * reports the item. It then sizes the content view from the row heights and positions each cell.
 * The content view is attached to the scroll view only in updateContentHeight, so nothing scrolls
 * until the first rebuild.
 */
package com.milarix.plugin.weather.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.scrollable.UIScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class ScrollGridView<T> extends UIView {

	public static interface OnItemClickListener {
		public void onItemClick(Object item);
	}

	private static final float defaultTopMargin = Gdx.graphics.getDensity() * 5;
	private static final float defaultBottomMargin = Gdx.graphics.getDensity() * 5;

	private OnItemClickListener onItemClickListener;

	protected ArrayList<UIView> itemViews = new ArrayList<UIView>();

	protected List<T> items = new ArrayList<T>();

	private float topMargin = defaultTopMargin;
	private float bottomMargin = defaultBottomMargin;

	private UIView contentView;
	private UIScrollView scrollView;

	private int columns;

	public ScrollGridView(float width, float height, int columns) {
		// 设置此节点可以接收到触摸事件
		enableTouch();

		// 设置自身区域坐标系大小
		setSize(width, height);

		contentView = new UIView();
		contentView.setSize(width, height);
		contentView.enableTouch();

		scrollView = new UIScrollView();
		scrollView.enableTouch();
		scrollView.setSize(width, height);
		scrollView.ignoreAnchorPointForPosition(true);
		// 允许垂直滚动
		scrollView.setVertical(true);
		// 不允许水平滚动
		scrollView.setHorizontal(false);
		scrollView.setPosition(0, 0);

		scrollView.setThumbFadeOutTime(0.1f);

		contentView.ignoreAnchorPointForPosition(true);
		contentView.setPosition(0, 0);
		addChild(scrollView, -1);

		this.columns = columns;

	}

	/**
	 * Uses three columns and installs a nine-patch vertical scroll thumb from the scrollbar
	 * texture; the three-argument constructor leaves the thumb unset.
	 */
	public ScrollGridView(float width, float height) {
		this(width, height, 3);

		Texture scrollBar = ResourceManager.getInstance().findTexture("kk_folder_scrollbar");

		UINineSprite nineSprite = new UINineSprite(scrollBar, 1, 1, 4, 4);

		scrollView.setVerticalThumb(nineSprite);
	}

	/**
	 * The list is kept by reference, not copied: rebuildItems removes items whose view came back
	 * null from it, so the caller's list shrinks too.
	 */
	public void setItems(final List<T> list) {
		// 主要内容布局到scrollView中
		items = list;
		// Every cell is rebuilt from `items`.
		rebuildItems();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Takes effect only on the next rebuildItems, since both layout and content height are
	 * computed there.
	 */
	public void setTopMargin(float topMargin) {
		this.topMargin = topMargin;
	}

	public void setBottomMargin(float bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// The constructor calls setSize before contentView and scrollView are created, so both may
		// still be null here.
		if (contentView != null) {
			contentView.setSize(width, height);
		}
		if (scrollView != null) {
			scrollView.setSize(width, height);
		}
	}

	public void rebuildItems() {
		if (items == null) {
			throw new RuntimeException("please call setList method first!");
		}
		contentView.removeAllChildren();
		for (UINode child : itemViews) {
			child.removeFromParent();
			child.dispose();
		}
		itemViews.clear();

		int itemCount = items.size();

		ArrayList<T> invalids = new ArrayList<T>();

		for (int i = 0; i < itemCount; i++) {
			T item = items.get(i);
			UIView itemView = createItemView(item, i);
			// A null view drops the item; it is collected and removed after the loop rather than
			// during it, so index i keeps walking the list unchanged.
			if (itemView == null) {
				invalids.add(item);
				continue;
			}
			itemView.enableTouch();
			itemView.setUserObject(item);// UserObject存储item, 以便事件处理时获取该数据.

			// The item is read back from the view's user object, so the listener receives the item
			// itself rather than its index.
			itemView.setOnClickCaptureListener(new UIClickAdapter() {

				@Override
				public void onClick(UIView self, UIInputEvent event) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(self.getUserObject());
					}
				}
			});
			contentView.addChild(itemView);
			itemViews.add(itemView);
		}
		items.removeAll(invalids);
		updateContentHeight();// 重新计算内容高度
		layoutItems();// 放置每个item
	}

	private void layoutItems() {
		// Example: a 300-wide content view with 3 columns gives itemWidth 100. Cell i=4 is column
		// 1, row 1, so x = 50 + 100 = 150. With an 80-high view and margins of 5, itemHeight is 90
		// and y = 45 + 90 = 135, measured down from the top.
		float itemWidth = contentView.getWidth() / columns;
		for (int i = 0; i < itemViews.size(); i++) {
			UIView view = itemViews.get(i);

			float itemHeight = view.getHeight() + topMargin + bottomMargin;

			view.ignoreAnchorPointForPosition(false);
			view.setAnchorPoint(0.5f, 0.5f);// 锚点在中间

			float x = (itemWidth / 2.0f + (i % columns) * itemWidth);
			float y = itemHeight / 2 + (i / columns) * itemHeight;

			view.setPosition(x, contentView.getHeight() - y);
		}
	}

	protected abstract UIView createItemView(T item, int index);

	private void updateContentHeight() {
		float totalHeight = 0;
		for (int i = 0; i < itemViews.size(); i++) {
			UIView view = itemViews.get(i);
			// Only the first cell of each row adds height, so every row is treated as tall as its
			// first cell; 7 items in 3 columns count cells 0, 3 and 6, giving three rows.
			if ((i % columns) == 0) {
				totalHeight += view.getHeight() + topMargin + bottomMargin;
			}
		}

		if (contentView.getParentNode() != null) {
			contentView.removeFromParent();
		}
		contentView.setSize(getWidth(), totalHeight);
		// Replacing rather than adding keeps contentView as the scroll view's single scrollable
		// child across rebuilds.
		scrollView.removeAllScrollableChildren();
		scrollView.addScrollableChild(contentView);

		scrollView.updateThumb();
	}

}
