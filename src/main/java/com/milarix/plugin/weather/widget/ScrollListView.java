/*
 * Stacks views made by a subclass in a single centred column inside a vertically scrolling area.
 * Unlike the grid, the content view is added to the scroll view once in the constructor and only
 * resized later. setItems stores the list and calls rebuildItems. rebuildItems clears the old
 * rows, creates one view per item with a click listener reporting that item, sums the row heights
 * into the content height and then positions each row from the top.
 */
package com.milarix.plugin.weather.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.scrollable.UIScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class ScrollListView<T> extends UIView {

	public static interface OnItemClickListener {
		public void onItemClick(Object item);
	}

	private static final float defaultLeftMargin = Gdx.graphics.getDensity() * 10;
	private static final float defaultTopMargin = Gdx.graphics.getDensity() * 10;
	private static final float defaultBottomMargin = Gdx.graphics.getDensity() * 10;

	private OnItemClickListener onItemClickListener;

	protected float leftMargin = defaultLeftMargin;
	protected float topMargin = defaultTopMargin;
	protected float bottomMargin = defaultBottomMargin;

	protected ArrayList<UIView> itemViews = new ArrayList<UIView>();

	protected List<T> items = new ArrayList<T>();

	private UIView contentView;
	private UIScrollView scrollView;

	public ScrollListView(float width, float height) {
		// 设置此节点可以接收到触摸事件
		enableTouch();

		// 设置自身区域坐标系大小
		setSize(width, height);

		// contentView gets no size here; its size is set only by updateContentHeight during a
		// rebuild.
		contentView = new UIView();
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
		scrollView.addScrollableChild(contentView);

		scrollView.setThumbFadeOutTime(0.1f);

		Texture scrollBar = ResourceManager.getInstance().findTexture(
				"kk_folder_scrollbar");

		UINineSprite nineSprite = new UINineSprite(scrollBar, 1, 1, 4, 4);

		scrollView.setVerticalThumb(nineSprite);

		contentView.ignoreAnchorPointForPosition(true);
		contentView.setPosition(0, 0);
		addChild(scrollView);
	}

	public void setItems(final List<T> list) {
		// 主要内容布局到scrollView中
		items = list;
		// Every row is rebuilt from `items`.
		rebuildItems();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void rebuildItems() {
		if (items == null) {
			throw new RuntimeException("please call setList method first!");
		}
		contentView.removeAllChildren();
		itemViews.clear();

		int itemCount = items.size();
		for (int i = 0; i < itemCount; i++) {
			T item = items.get(i);
			// The returned view is used straight away, so createItemView must not return null for
			// this class.
			UIView itemView = createItemView(item, i);
			itemView.setUserObject(item);// UserObject存储item, 以便事件处理时获取该数据.

			// A plain click listener is used here, where the grid uses a capture listener; the
			// touchCancelled override only delegates to the adapter.
			itemView.setOnClickListener(new UIClickAdapter() {
				@Override
				public void onClick(UIView self, UIInputEvent event) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(self.getUserObject());
					}
				}

				@Override
				public void touchCancelled(UIView view, UIInputEvent event) {
					super.touchCancelled(view, event);
				}
			});

			contentView.addChild(itemView);
			itemViews.add(itemView);
		}
		updateContentHeight();// 重新计算内容高度
		layoutItems();// 放置每个item
	}

	private void layoutItems() {
		for (int i = 0; i < itemViews.size(); i++) {
			UIView view = itemViews.get(i);

			view.ignoreAnchorPointForPosition(false);
			view.setAnchorPoint(0.5f, 0.5f);// 锚点在中间

			// A row's offset is its own height times i, so rows line up only when all have equal
			// height. With three 60-high rows the content is 180 tall, and row 2 is centred at 180
			// - (30 + 120) = 30.
			view.setPosition(this.getWidth() / 2, contentView.getHeight()
					- (view.getHeight() / 2 + view.getHeight() * i));
		}
	}

	protected abstract UIView createItemView(T item, int index);

	private void updateContentHeight() {
		float totalHeight = 0;
		for (UIView view : itemViews) {
			totalHeight += view.getHeight();
		}

		// Width follows this view's own width, height is the sum of all row heights, and the thumb
		// is refreshed to match.
		contentView.setSize(getWidth(), totalHeight);
		scrollView.updateThumb();
	}

}
