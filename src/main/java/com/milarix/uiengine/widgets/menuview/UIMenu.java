/*
 * A touch-driven container that accepts only UIMenuItem children and follows one touch at a time
 * with a two-state machine. onTouchDown hit-tests the children with itemForTouch, highlights the
 * item it finds and starts tracking. onTouchDragged moves the highlight as the finger crosses
 * items, and onTouchUp activates the last highlighted item before going back to waiting.
 * Cancelling and onExit remove the highlight without activating anything. The align methods place
 * the children in a row, in a column, or in a grid whose rows may hold different numbers of
 * columns.
 */
package com.milarix.uiengine.widgets.menuview;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.events.UITouchListener;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;

public class UIMenu extends UIView implements UITouchListener {
	public static final int DEFAULT_HORIZONTAL_PADDING = 5;
	public static final int DEFAULT_VERTICAL_PADDING = 5;
	/**
	 * mState is STATE_WAITING until a touch down lands on an item. It is then STATE_TRACKING_TOUCH
	 * until touch up, cancel or onExit.
	 */
	protected static final int STATE_WAITING = 0;
	protected static final int STATE_TRACKING_TOUCH = 1;

	protected int mState;
	/**
	 * The item highlighted while tracking. It can be null during tracking if the finger was
	 * dragged off every item.
	 */
	protected UIMenuItem mSelectedItem;
	/**
	 * In this class only onTouchDown reads this flag, and initWithArray sets it to true.
	 */
	protected boolean mEnabled;

	public UIMenu() {
		initWithArray(null);
	}

	public UIMenu(ArrayList<UIMenuItem> pItems) {
		initWithArray(pItems);
	}

	/**
	 * Copies the varargs into a list. A null or empty argument gives an empty menu.
	 */
	public UIMenu(UIMenuItem ... pItems) {
		ArrayList<UIMenuItem> tMenuItems = new ArrayList<UIMenuItem>();
		if (pItems != null && pItems.length > 0) {
			for (int i = 0; i < pItems.length; i++) {
				tMenuItems.add(pItems[i]);
			}
		}

		initWithArray(tMenuItems);
	}

	/**
	 * Shared by every constructor: it resets the state, makes the menu its own touch listener, and
	 * adds the items with a z-order equal to their list index.
	 */
	protected void initWithArray(ArrayList<UIMenuItem> pItems) {
		mEnabled = true;
		mState = STATE_WAITING;
		mSelectedItem = null;

		enableTouch();
		setOnTouchListener(this);

		if (pItems != null && pItems.size() > 0) {
			for (int i = 0; i < pItems.size(); i++) {
				addChild(pItems.get(i), i);
			}
		}
	}

	@Override
	public void addChild(UINode pChild, int zOrder, String name) {
		// Because of this check itemForTouch can cast every child to UIMenuItem.
		if (pChild == null || !(pChild instanceof UIMenuItem)) {
			throw new UIRuntimeException("Menu only supports MenuItem objects as children");
		}

		super.addChild(pChild, zOrder, name);
	}

	/**
	 * Returns the first visible, enabled child in child-list order whose bounding box contains the
	 * point, given in this menu's local space. Returns null if no child matches or there are no
	 * children.
	 */
	public UIMenuItem itemForTouch(float pX, float pY) {
		UIMenuItem tItem = null;
		if (mChildren != null && mChildren.size() > 0) {
			UIMenuItem tChild = null;

			// The pooled vector and rectangle are returned after the loop, including after the
			// early break.
			Vector2 pT = Pools.obtain(Vector2.class);
			Rectangle pR = Pools.obtain(Rectangle.class);

			Iterator<UINode> i = mChildren.iterator();
			while (i.hasNext()) {
				tChild = (UIMenuItem) i.next();

				if (!tChild.isVisible() || !tChild.isEnabled()) {
					continue;
				}

				pT.set(pX, pY);
				tChild.convertParentToNodeSpace(pT);
				tChild.getBoundingBox(pR);
				if (pR.contains(pT.x, pT.y)) {
					tItem = tChild;
					break;
				}
			}

			Pools.free(pT);
			Pools.free(pR);
		}

		return tItem;
	}

	@Override
	public void dispose() {
		mSelectedItem = null;
		super.dispose();
	}

	@Override
	public void onExit() {
		// Leaving the scene in the middle of a touch clears the highlight, so no item is left in
		// its selected look.
		if (mState == STATE_TRACKING_TOUCH) {
			if (mSelectedItem != null) {
				mSelectedItem.unselected();
				mSelectedItem = null;
			}

			mState = STATE_WAITING;
		}

		super.onExit();
	}

	@Override
	public void onTouchUp(UIView pView, UIInputEvent pEvent) {
		if (mState != STATE_TRACKING_TOUCH) {
			return;
		}

		// The item is unselected before it is activated. mSelectedItem is not cleared here; the
		// next touch down overwrites it.
		if (mSelectedItem != null) {
			mSelectedItem.unselected();
			mSelectedItem.activate();
		}

		mState = STATE_WAITING;
	}

	@Override
	public boolean onTouchDown(UIView pView, UIInputEvent pEvent) {
		// A touch that arrives while another is being tracked, or while the menu is disabled, is
		// refused with false.
		if (!mEnabled || mState != STATE_WAITING) {
			return false;
		}

		mSelectedItem = itemForTouch(pEvent.getLocalX(), pEvent.getLocalY());
		if (mSelectedItem != null) {
			mState = STATE_TRACKING_TOUCH;
			mSelectedItem.selected();
			return true;
		}

		return false;
	}

	@Override
	public void onTouchDragged(UIView pView, UIInputEvent pEvent) {
		if (mState != STATE_TRACKING_TOUCH) {
			return;
		}

		UIMenuItem item = itemForTouch(pEvent.getLocalX(), pEvent.getLocalY());
		// Unselect and select run only when the item under the finger changes. If the finger
		// leaves every item, mSelectedItem becomes null and a later touch up activates nothing.
		if (item != mSelectedItem) {
			if (mSelectedItem != null) {
				mSelectedItem.unselected();
			}

			mSelectedItem = item;
			if (mSelectedItem != null) {
				mSelectedItem.selected();
			}
		}
	}

	@Override
	public void onTouchCancelled(UIView pView, UIInputEvent pEvent) {
		if (mState != STATE_TRACKING_TOUCH) {
			return;
		}

		if (mSelectedItem != null) {
			mSelectedItem.unselected();
		}

		mState = STATE_WAITING;
	}


	@Override
	public void removeChild(UINode pChild, boolean pCleanup) {
		if (pChild == null || !(pChild instanceof UIMenuItem)) {
			throw new RuntimeException("Menu only supports MenuItem objects as children");
		}

		// Clearing the reference stops a later touch up from activating a removed item.
		if (mSelectedItem == pChild) {
			mSelectedItem = null;
		}
		super.removeChild(pChild, pCleanup);
	}

	public void alignItemsVertically() {
		alignItemsVerticallyWithPadding(DEFAULT_VERTICAL_PADDING);
	}

	/**
	 * The first loop makes tHeight the total height: the scaled child heights plus padding between
	 * them. The second loop centres each child at width/2 and steps downward from that total.
	 * Example: heights 20 and 20 with padding 5 give a total of 45, so the centres are at y 35 and
	 * y 10.
	 */
	public void alignItemsVerticallyWithPadding(float pPadding) {
		float tHeight = -pPadding;
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode tChild : mChildren) {
				tHeight += tChild.getHeight() * tChild.getScaleY() + pPadding;
			}
		}

		float tX = getWidth() / 2;

		float tChild;
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode tChild2 : mChildren) {
				tChild = tChild2.getHeight() * tChild2.getScaleY();
				tChild2.setPosition(tX, tHeight - tChild / 2.0f);
				tHeight -= tChild + pPadding;
			}
		}
	}

	public void alignItemsHorizontally() {
		alignItemsHorizontallyWithPadding(DEFAULT_HORIZONTAL_PADDING);
	}

	/**
	 * Places children left to right from x=0 at half the menu height, each centred half its scaled
	 * width past the running edge. Example: widths 30 and 40 with padding 5 give centres at 15 and
	 * 55.
	 */
	public void alignItemsHorizontallyWithPadding(float pPadding) {
		float tY = getHeight() / 2.0f;
		float tParent = 0.0f;
		float tChild;
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode tChild2 : mChildren) {
				tChild = tChild2.getWidth() * tChild2.getScaleX();

				tChild2.setPosition(tParent + tChild / 2.0f, tY);
				tParent += tChild + pPadding;
			}
		}
	}

	/** 
	 * 对独立的菜单进行排布没有很好的自动排列方法
	 * 如果在一个类中有n多个菜单，而你想使用菜单之间的间隙、每列有多少菜单事项等地方设置不同时
	 * 使用这些自动排列方法并不是一个好主意。手动定位每个菜单位置更优。
	 * 
	 * 函数的工作方式：
	 * 它将首先为每一行计算大小，根据这一点，定位所有的菜单项。允许不同的行具有不同的列数，每一行点数高度不一样。 
	*/

	public void alignItemsInColumns(int ... rows) {
		alignItemsInColumns(DEFAULT_VERTICAL_PADDING, rows);
	}

	/**
	 * Copies the varargs. A null or empty argument returns without any layout.
	 */
	public void alignItemsInColumns(float pPadding, int ... rows) {
		if (rows == null || rows.length <= 0) {
			return;
		}

		int[] tGrows = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			tGrows[i] = rows[i];
		}

		alignItemsInColumnsWithArray(tGrows, pPadding);
	}

	public void alignItemsInColumnsWithArray(int[] pRows) {
		alignItemsInColumnsWithArray(pRows, DEFAULT_VERTICAL_PADDING);
	}

	/**
	 * The first pass fills rows of pRows[i] children each, takes the tallest unscaled height in
	 * every row, and adds those heights plus padding into y. It throws on a zero column count, on
	 * more children than pRows covers, or on a last row left partly filled. The second pass places
	 * the items from that y downward.
	 */
	public void alignItemsInColumnsWithArray(int[] pRows, float pPadding) {
		float tRowHeight = 0.0f;
		int tRowColumns = 0;
		int tPrevRows = 0;
		int tPrevColumns = 0;
		// Starting at -padding makes the sum hold padding only between rows. Example: rows of
		// heights 20 and 30 with padding 5 give y = 55.
		float y = -pPadding;

		if (mChildren != null && mChildren.size() > 0) {
			for (UINode tChild : mChildren) {
				if (tPrevRows >= pRows.length) {
					throw new UIRuntimeException("");
				}

				tPrevColumns = pRows[tPrevRows];

				if (tPrevColumns == 0) {
					throw new UIRuntimeException("Can not have zero columns on a row");
				}

				float tChildHeight = tChild.getHeight();
				if (tRowHeight < tChildHeight) {
					tRowHeight = tChildHeight;
				}

				++tRowColumns;
				if (tRowColumns >= tPrevColumns) {
					y += tRowHeight + pPadding;

					tRowColumns = 0;
					tRowHeight = 0.0f;
					++tPrevRows;
				}
			}
		}

		// The last row holds fewer children than its column count asks for.
		if (tRowColumns != 0) {
			throw new UIRuntimeException("Too many rows/columns for available menu items");
		}

		tRowHeight = 0.0f;
		tRowColumns = 0;
		tPrevRows = 0;
		tPrevColumns = 0;
		float tX = 0.0f;
		float tColumnWidth = 0.0f;

		// Each row splits the menu width into equal columns. x starts at one column width and
		// grows by one column width per item, and each item is offset by half its own size.
		// Example: width 300 and 2 columns put the item right edges at x 150 and x 300.
		if (mChildren != null && mChildren.size() > 0) {
			for (UINode tChild : mChildren) {
				if (tRowColumns == 0) {
					// This is the start of a new row. The first pass has already rejected zero
					// here, so the division is never by zero.
					tRowColumns = pRows[tPrevRows];
					tColumnWidth = getWidth() / tRowColumns;
					tX = tColumnWidth;
				}

				float tChildHeight = tChild.getHeight();
				if (tRowHeight < tChildHeight) {
					tRowHeight = tChildHeight;
				}

				tChild.setPosition(tX - tChild.getWidth() / 2.0f, y - tChild.getHeight() / 2.0f);
				tX += tColumnWidth;

				++tPrevColumns;

				if (tPrevColumns >= tRowColumns) {
					// After a full row, y drops by the tallest height found in that row plus
					// padding.
					y -= tRowHeight + pPadding;
					tRowHeight = 0.0f;
					tRowColumns = 0;
					tPrevColumns = 0;
					++tPrevRows;
				}
			}
		}
	}

	public interface UIMenuClickListener {
		public void onMenuItemClick(UIMenuItem menuItem);
	}
}
