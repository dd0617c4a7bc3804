/*
 * Lays out one view per data item in a vertically scrolling grid with a fixed number of columns,
 * filling rows left to right from the top. setData stores the list and calls refresh. refresh
 * keeps an existing item view when its item is the same object, asks the subclass's createItemView
 * for the others, drops items it gets null for, and disposes views that no longer match. It then
 * sizes the content view to the rows and places each item. Clicks go to the listener given by
 * setOnItemClickListener.
 */
package com.milarix.launcher.views.dashfolder;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.events.UIClickAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.scrollable.UIScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDashGrid<DashInfo> extends UIView {
	protected ArrayList<DashFolderItemView> itemViews = new ArrayList<DashFolderItemView>();
	protected List<DashInfo> dataList = new ArrayList<DashInfo>();
	/**
	 * Static, so this is computed when the class is first loaded, and Gdx.graphics must be set by then.
	 */
	private final static float spacingX = 5 * Gdx.graphics.getDensity();
	private final static float spacingY = 5 * Gdx.graphics.getDensity();// 图标之间的间隙
	private float cellGapX = spacingX;
	private float cellGapY = spacingY;
	private UIView contentView;
	private UIScrollView scrollView;
	private int columns;
	private OnItemClickListener clickListener;

	public AbstractDashGrid(float width, float height) {
		this(width, height, 3);
	}

	public AbstractDashGrid(float width, float height, int col) {
		super();
		enableTouch();
		// setSize runs here before contentView and scrollView exist, which is why the override
		// checks both for null.
		setSize(width, height);
		contentView = new UIView();
		contentView.setSize(width, height);
		contentView.enableTouch();

		scrollView = new UIScrollView();
		scrollView.enableTouch();
		scrollView.setSize(width, height);
		scrollView.ignoreAnchorPointForPosition(true);
		scrollView.setVertical(true);
		scrollView.setHorizontal(false);
		scrollView.setPosition(0.0f, 0.0f);
		scrollView.setThumbFadeOutTime(0.1f);
		contentView.ignoreAnchorPointForPosition(true);
		contentView.setPosition(0.0f, 0.0f);
		addChild(scrollView, -1);
		columns = col;
	}

	/**
	 * 设置要显示的结果集
	 */
	public void setData(List<DashInfo> stringList) {
		// The list is kept by reference, not copied, so the items that refresh removes are removed
		// from this same caller's list.
		this.dataList = stringList;
		refresh();
	}

	/**
	 * 设置图标监听器
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.clickListener = onItemClickListener;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		if (contentView != null) {
			contentView.setSize(width, height);
		}
		if (scrollView != null) {
			scrollView.setSize(width, height);
		}
	}

	/**
	 * 重新刷新
	 */
	public void refresh() {
		if (dataList == null) {
			throw new RuntimeException("please call setList method first!");
		}

		contentView.removeAllChildren();
		ArrayList<DashFolderItemView> removeDatas = new ArrayList<DashFolderItemView>(itemViews);
		itemViews.clear();
		int length = dataList.size();
		ArrayList<DashInfo> invalids = new ArrayList<DashInfo>();
		for (int i = 0; i < length; i++) {
			DashInfo item = dataList.get(i);
			DashFolderItemView itemView = null;
			for (DashFolderItemView remove : removeDatas) {
				if (remove.getItemInfo() == item) {
					removeDatas.remove(remove);
					itemView = remove;
					// The break leaves the for-each loop right after removing from the list it
					// walks, which avoids a ConcurrentModificationException.
					break;
				}
			}
			if (itemView == null) {
				itemView = createItemView(item, i);
			}
			if (itemView == null) {
				invalids.add(item);
			} else {
				itemView.enableTouch();
				itemView.setUserObject(item);
				// The listener reads clickListener at click time, so a listener set after setData
				// still gets clicks, and it passes the item set as user object just above.
				itemView.setOnClickCaptureListener(new UIClickAdapter() {
					@Override
					public void onClick(UIView v, UIInputEvent e) {
						if (clickListener != null) {
							clickListener.onItemClick(v.getUserObject());
						}
					}
				});
				contentView.addChild(itemView);
				itemViews.add(itemView);
			}

		}
		dataList.removeAll(invalids);
		for (DashFolderItemView remove : removeDatas) {
			remove.stopAllActions();
			remove.removeFromParent();
			remove.dispose();
		}
		removeDatas.clear();

		// Height must be set before layout, because layoutItems measures each y down from the top
		// using contentView's height.
		updateContentHeight();
		layoutItems();
	}

	/**
	 * 布局
	 */
	private void layoutItems() {
		float cellWidth = contentView.getWidth() / columns;
		for (int i = 0; i < itemViews.size(); i++) {
			UIView itemView = itemViews.get(i);
			float cellHeight = itemView.getHeight() + cellGapX + cellGapY;
			itemView.ignoreAnchorPointForPosition(false);
			itemView.setAnchorPoint(0.5f, 0.5f);
			// Example: width 300 and 3 columns give 100-wide cells. Item 4 is column 1, row 1,
			// centred at x = 50 + 100 = 150. With an 80-high item and gaps summing to 10, its
			// centre is 45 + 90 = 135 below the top, and that value is subtracted from the content
			// height.
			float x = cellWidth / 2 + ((i % columns) * cellWidth);
			float y = cellHeight / 2 + ((i / columns) * cellHeight);
			itemView.setPosition(x, contentView.getHeight() - y);
		}
	}

	/**
	 * 刷新高度
	 */
	private void updateContentHeight() {
		float contentHeight = 0;
		for (int i = 0; i < itemViews.size(); i++) {
			UIView itemView = itemViews.get(i);
			// Only the first item of each row adds height, so 7 items in 3 columns give three rows
			// (items 0, 3 and 6).
			if (i % columns == 0) {
				contentHeight = itemView.getHeight() + contentHeight + cellGapX + cellGapY;
			}
		}

		// Detaches contentView so addScrollableChild can attach it again after the resize;
		// updateThumb then fits the scrollbar to the new height.
		if (contentView.getParentNode() != null) {
			contentView.removeFromParent();
		}

		contentView.setSize(getWidth(), contentHeight);
		scrollView.addScrollableChild(contentView);
		scrollView.updateThumb();
	}

	/**
	 * 创建view
	 */
	protected abstract DashFolderItemView createItemView(DashInfo item, int i);

	/**
	 * 文件夹点击监听器
	 */
	public interface OnItemClickListener {
		void onItemClick(Object userObject);
	}
}
