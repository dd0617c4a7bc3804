package com.milarix.uiengine.widgets.celllayout;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.animator.UICellDefaultAnimationCreator;
import com.milarix.uiengine.widgets.common.UICellProtocol;

import java.util.ArrayList;
import java.util.Map;

/**
 * A grid of countX by countY cells holding {@link UICellView}s, each at a cell with a span, in the
 * manner of a launcher's cell layout. Cell (0, 0) is the lower left one; the cells start at the
 * left and bottom paddings and are cellWidth by cellHeight with widthGap and heightGap between
 * them. The layout keeps which cells are occupied, finds free areas and the area nearest to a
 * point, and makes room for a dragged item by moving the items in its way to the nearest free
 * cells (while dragging over it only for show, on the drop for good).
 */
public class UICellLayout extends UIView implements UICellProtocol {
	/** createArea while the drag moves over the layout: items make room for a while. */
	public static final int MODE_DRAG_OVER = 0;
	/** createArea for the drop: the room made is kept. */
	public static final int MODE_ON_DROP = 1;

	protected static final float REORDER_ANIMATION_DURATION = 0.15f;
	protected static final String REORDER_ACTION_NAME = "reorder";
	protected static final int DRAG_OUTLINE_Z_ORDER = Integer.MAX_VALUE - 1;

	protected int mCellWidth;
	protected int mCellHeight;
	protected int mWidthGap;
	protected int mHeightGap;
	protected int mMaxWidthGap;
	protected int mMaxHeightGap;
	protected int mPaddingLeft;
	protected int mPaddingTop;
	protected int mPaddingRight;
	protected int mPaddingBottom;
	protected int mCountX;
	protected int mCountY;
	/** mOccupied[x][y]: an item covers the cell. */
	protected boolean[][] mOccupied;

	protected UICellContainer mContainer;
	protected UINode mDragOutlineNode;
	protected UICellDefaultAnimationCreator mAnimator = new UICellDefaultAnimationCreator();
	protected UICellItemLocationChangedListener mItemLocationChangedListener;
	protected final UICellInfo mCellInfo = new UICellInfo();
	protected boolean mDragging;
	/** The child being dragged out of its cells; its cells stay free until it is dropped. */
	protected UICellView mDraggedChild;

	private final int[] mDirection = new int[2];
	private Pixmap mOutlinePixmap;
	private UISprite mOutlineSprite;
	private Texture mOutlineTexture;

	public UICellLayout(int width, int height, int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom, int countX, int countY, int cellWidth, int cellHeight, int widthGap,
			int heightGap, int maxWidthGap, int maxHeightGap) {
		super();
		mContainer = onCreateCellContainer();
		addChild(mContainer);
		updateCellLayout(width, height, paddingLeft, paddingTop, paddingRight, paddingBottom, countX, countY,
				cellWidth, cellHeight, widthGap, heightGap, maxWidthGap, maxHeightGap);
		enableTouch();
	}

	protected UICellContainer onCreateCellContainer() {
		return new UICellContainer();
	}

	/**
	 * Changes the size and the grid; the children are laid out again. A negative gap is computed
	 * from the room left between the cells, no larger than the max gap.
	 */
	public void updateCellLayout(int width, int height, int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom, int countX, int countY, int cellWidth, int cellHeight, int widthGap,
			int heightGap, int maxWidthGap, int maxHeightGap) {
		mPaddingLeft = paddingLeft;
		mPaddingTop = paddingTop;
		mPaddingRight = paddingRight;
		mPaddingBottom = paddingBottom;
		mCountX = countX;
		mCountY = countY;
		mCellWidth = cellWidth;
		mCellHeight = cellHeight;
		mMaxWidthGap = maxWidthGap;
		mMaxHeightGap = maxHeightGap;
		if (widthGap < 0) {
			int room = width - paddingLeft - paddingRight - countX * cellWidth;
			widthGap = countX > 1 ? Math.min(maxWidthGap, Math.max(0, room / (countX - 1))) : 0;
		}
		if (heightGap < 0) {
			int room = height - paddingTop - paddingBottom - countY * cellHeight;
			heightGap = countY > 1 ? Math.min(maxHeightGap, Math.max(0, room / (countY - 1))) : 0;
		}
		mWidthGap = widthGap;
		mHeightGap = heightGap;
		mOccupied = new boolean[countX][countY];

		setSize(width, height);
		mContainer.setPosition(paddingLeft, paddingBottom);
		mContainer.setSize(countX * cellWidth + Math.max(0, countX - 1) * widthGap,
				countY * cellHeight + Math.max(0, countY - 1) * heightGap);
		ArrayList<UINode> children = mContainer.getChildren();
		if (children != null) {
			for (UINode child : children) {
				if (child instanceof UICellView) {
					((UICellView) child).setupContent(mCellWidth, mCellHeight, mWidthGap, mHeightGap);
				}
			}
		}
		rebuildOccupied();
	}

	// ---------------------------------------------------------------- accessors

	public UICellContainer getContainer() {
		return mContainer;
	}

	@Override
	public int getCountX() {
		return mCountX;
	}

	@Override
	public int getCountY() {
		return mCountY;
	}

	public int getCellWidth() {
		return mCellWidth;
	}

	public int getCellHeight() {
		return mCellHeight;
	}

	public int getWidthGap() {
		return mWidthGap;
	}

	public int getHeightGap() {
		return mHeightGap;
	}

	public int getPaddingLeft() {
		return mPaddingLeft;
	}

	public int getPaddingTop() {
		return mPaddingTop;
	}

	public void setAnimator(UICellDefaultAnimationCreator animator) {
		mAnimator = animator;
	}

	public void setItemLocationChangedListener(UICellItemLocationChangedListener listener) {
		mItemLocationChangedListener = listener;
	}

	/** The cell last touched down on, with its view. */
	public UICellInfo getUserCellInfo() {
		return mCellInfo;
	}

	@Override
	public UIView hit(float x, float y, boolean touchDown) {
		if (touchDown) {
			int[] cell = new int[2];
			pointToCellExact((int) x, (int) y, cell);
			UICellView view = getChildAt(cell[0], cell[1]);
			mCellInfo.mCellView = view;
			mCellInfo.mCellX = view != null ? view.mCellX : cell[0];
			mCellInfo.mCellY = view != null ? view.mCellY : cell[1];
			mCellInfo.mSpanX = view != null ? view.mSpanX : 1;
			mCellInfo.mSpanY = view != null ? view.mSpanY : 1;
		}
		return super.hit(x, y, touchDown);
	}

	// ---------------------------------------------------------------- children

	/**
	 * Adds a cell view at its cell and span.
	 * @param index z-order among the cells (negative: the child's own)
	 * @param markCells mark its cells occupied; an occupied spot is then refused
	 * @return false when the spot lies outside the grid or, with markCells, is occupied
	 */
	public boolean addViewToCellLayout(UINode child, int index, String name, boolean markCells) {
		if (child instanceof UICellView) {
			UICellView view = (UICellView) child;
			if (view.mCellX < 0 || view.mCellY < 0 || view.mSpanX < 1 || view.mSpanY < 1
					|| view.mCellX + view.mSpanX > mCountX || view.mCellY + view.mSpanY > mCountY) {
				return false;
			}
			if (markCells && !isRegionVacant(view.mCellX, view.mCellY, view.mSpanX, view.mSpanY, mOccupied)) {
				return false;
			}
			view.mTmpCellX = view.mCellX;
			view.mTmpCellY = view.mCellY;
			view.setupContent(mCellWidth, mCellHeight, mWidthGap, mHeightGap);
		}
		mContainer.addChild(child, index < 0 ? child.getZOrder() : index, name);
		if (markCells && child instanceof UICellView) {
			markCellsAsOccupiedForView((UICellView) child);
		}
		return true;
	}

	public void removeView(UINode view) {
		if (view instanceof UICellView) {
			markCellsAsUnoccupiedForView((UICellView) view);
		}
		if (view == mDraggedChild) {
			mDraggedChild = null;
		}
		mContainer.removeChild(view);
	}

	public void removeAllViews() {
		mContainer.removeAllChildren();
		mDraggedChild = null;
		mOccupied = new boolean[mCountX][mCountY];
	}

	/** The view covering the cell, or null. */
	@Override
	public UICellView getChildAt(int x, int y) {
		ArrayList<UINode> children = mContainer.getChildren();
		if (children != null) {
			for (UINode child : children) {
				if (child instanceof UICellView) {
					UICellView view = (UICellView) child;
					if (x >= view.mCellX && x < view.mCellX + view.mSpanX && y >= view.mCellY
							&& y < view.mCellY + view.mSpanY) {
						return view;
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- occupied cells

	public boolean isOccupied(int x, int y) {
		if (x < 0 || y < 0 || x >= mCountX || y >= mCountY) {
			return true;
		}
		return mOccupied[x][y];
	}

	public void markCellsAsOccupiedForView(UICellView view) {
		markCells(view.mCellX, view.mCellY, view.mSpanX, view.mSpanY, mOccupied, true);
	}

	public void markCellsAsUnoccupiedForView(UICellView view) {
		markCells(view.mCellX, view.mCellY, view.mSpanX, view.mSpanY, mOccupied, false);
	}

	private void markCells(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied, boolean value) {
		for (int x = Math.max(0, cellX); x < cellX + spanX && x < mCountX; x++) {
			for (int y = Math.max(0, cellY); y < cellY + spanY && y < mCountY; y++) {
				occupied[x][y] = value;
			}
		}
	}

	private boolean isRegionVacant(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied) {
		if (cellX < 0 || cellY < 0 || cellX + spanX > mCountX || cellY + spanY > mCountY) {
			return false;
		}
		for (int x = cellX; x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (occupied[x][y]) {
					return false;
				}
			}
		}
		return true;
	}

	/** Marks the cells of every child but the dragged one. */
	private void rebuildOccupied() {
		mOccupied = new boolean[mCountX][mCountY];
		ArrayList<UINode> children = mContainer.getChildren();
		if (children != null) {
			for (UINode child : children) {
				if (child instanceof UICellView && child != mDraggedChild) {
					markCellsAsOccupiedForView((UICellView) child);
				}
			}
		}
	}

	/**
	 * Finds the first free area of the span, from the top row down, left to right.
	 * @return true and the area in cellXY when there is one
	 */
	public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
		for (int y = mCountY - spanY; y >= 0; y--) {
			for (int x = 0; x + spanX <= mCountX; x++) {
				if (isRegionVacant(x, y, spanX, spanY, mOccupied)) {
					cellXY[0] = x;
					cellXY[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- cells and pixels

	/** The cell under the point (in layout coordinates), clamped into the grid. */
	public void pointToCellExact(int x, int y, int[] result) {
		result[0] = Math.max(0, Math.min(mCountX - 1, (x - mPaddingLeft) / (mCellWidth + mWidthGap)));
		result[1] = Math.max(0, Math.min(mCountY - 1, (y - mPaddingBottom) / (mCellHeight + mHeightGap)));
	}

	/** The lower left corner of the cell, in layout coordinates. */
	public void cellToPoint(int cellX, int cellY, int[] result) {
		result[0] = mPaddingLeft + cellX * (mCellWidth + mWidthGap);
		result[1] = mPaddingBottom + cellY * (mCellHeight + mHeightGap);
	}

	/** The middle of the area, in layout coordinates. */
	public void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
		cellToPoint(cellX, cellY, result);
		result[0] += (spanX * mCellWidth + (spanX - 1) * mWidthGap) / 2;
		result[1] += (spanY * mCellHeight + (spanY - 1) * mHeightGap) / 2;
	}

	/** The area of the span nearest to the point, free or not. */
	public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
		return findNearestArea(pixelX, pixelY, spanX, spanY, spanX, spanY, null, true, result, null, mOccupied);
	}

	/**
	 * The area nearest to the point (its middle nearest to the point), spanning spanX by spanY or,
	 * where that does not fit, no less than minSpanX by minSpanY.
	 * @param ignoredView its cells count as free
	 * @param ignoreOccupied any area will do; otherwise only free areas
	 * @param result the cell, or -1, -1 when no area fits
	 * @param resultSpan the span found (may be null)
	 * @param occupied the occupied cells to go by (null: the layout's own)
	 */
	public int[] findNearestArea(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
			UICellView ignoredView, boolean ignoreOccupied, int[] result, int[] resultSpan, boolean[][] occupied) {
		if (result == null) {
			result = new int[2];
		}
		boolean[][] cells = occupied != null ? occupied : mOccupied;
		if (ignoredView != null && !ignoreOccupied) {
			cells = copy(cells);
			markCells(ignoredView.mCellX, ignoredView.mCellY, ignoredView.mSpanX, ignoredView.mSpanY, cells, false);
		}
		result[0] = -1;
		result[1] = -1;
		double best = Double.MAX_VALUE;
		int[] center = new int[2];
		for (int sx = spanX; sx >= minSpanX && result[0] < 0; sx--) {
			for (int sy = spanY; sy >= minSpanY && result[0] < 0; sy--) {
				for (int y = 0; y + sy <= mCountY; y++) {
					for (int x = 0; x + sx <= mCountX; x++) {
						if (!ignoreOccupied && !isRegionVacant(x, y, sx, sy, cells)) {
							continue;
						}
						regionToCenterPoint(x, y, sx, sy, center);
						double distance = Math.hypot(center[0] - pixelX, center[1] - pixelY);
						if (distance < best) {
							best = distance;
							result[0] = x;
							result[1] = y;
							if (resultSpan != null) {
								resultSpan[0] = sx;
								resultSpan[1] = sy;
							}
						}
					}
				}
			}
		}
		return result;
	}

	private boolean[][] copy(boolean[][] occupied) {
		boolean[][] result = new boolean[mCountX][mCountY];
		for (int x = 0; x < mCountX; x++) {
			System.arraycopy(occupied[x], 0, result[x], 0, mCountY);
		}
		return result;
	}

	/** Whether another item covers the area nearest to the point; the area goes to result. */
	public boolean isNearestDropLocationOccupied(int pixelX, int pixelY, int spanX, int spanY, UINode dragView,
			int[] result) {
		result = findNearestArea(pixelX, pixelY, spanX, spanY, result);
		ArrayList<UINode> children = mContainer.getChildren();
		if (children != null) {
			for (UINode child : children) {
				if (child != dragView && child instanceof UICellView
						&& intersects((UICellView) child, result[0], result[1], spanX, spanY)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean intersects(UICellView v, int cellX, int cellY, int spanX, int spanY) {
		return v.mCellX < cellX + spanX && cellX < v.mCellX + v.mSpanX && v.mCellY < cellY + spanY
				&& cellY < v.mCellY + v.mSpanY;
	}

	// ---------------------------------------------------------------- making room

	/**
	 * Finds room for the dragged item at the point, moving the items in the way to the nearest
	 * free cells. In MODE_DRAG_OVER the items only move for show (revertTempState puts them
	 * back); in MODE_ON_DROP they keep their new cells and the listener is told.
	 * @return the cell the item lands on, or -1, -1 when there is no room
	 */
	public int[] createArea(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
			UINode dragView, int[] result, int[] resultSpan, int mode) {
		if (result == null) {
			result = new int[2];
		}
		if (resultSpan == null) {
			resultSpan = new int[2];
		}
		UICellItemConfiguration solution = simpleSwap(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY,
				mDirection, dragView, true, new UICellItemConfiguration());
		if (!solution.mIsSolution) {
			result[0] = result[1] = -1;
			resultSpan[0] = resultSpan[1] = -1;
			return result;
		}
		for (Map.Entry<UICellView, UICellAndSpan> entry : solution.map.entrySet()) {
			UICellView view = entry.getKey();
			view.mTmpCellX = entry.getValue().x;
			view.mTmpCellY = entry.getValue().y;
		}
		if (dragView instanceof UICellView) {
			((UICellView) dragView).mTmpCellX = solution.mDragViewX;
			((UICellView) dragView).mTmpCellY = solution.mDragViewY;
		}
		if (mode == MODE_ON_DROP) {
			completeAndClearReorderHintAnimations();
			commitTempPlacement(dragView);
		} else {
			beginOrAdjustHintAnimations(solution, dragView);
		}
		result[0] = solution.mDragViewX;
		result[1] = solution.mDragViewY;
		resultSpan[0] = solution.mDragViewSpanX;
		resultSpan[1] = solution.mDragViewSpanY;
		return result;
	}

	/**
	 * The placement that frees the area nearest to the point: every item in the way moves to the
	 * free area of its span nearest to it; the others stay. No solution when an item in the way
	 * cannot move (it may not be reordered, or no room is left).
	 */
	protected UICellItemConfiguration simpleSwap(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX,
			int spanY, int[] direction, UINode dragView, boolean decX, UICellItemConfiguration solution) {
		int[] span = new int[2];
		int[] target = findNearestArea(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, null, true, new int[2],
				span, mOccupied);
		solution.mIsSolution = false;
		if (target[0] < 0) {
			return solution;
		}
		boolean[][] occupied = new boolean[mCountX][mCountY];
		markCells(target[0], target[1], span[0], span[1], occupied, true);
		ArrayList<UICellView> inTheWay = new ArrayList<UICellView>();
		ArrayList<UINode> children = mContainer.getChildren();
		if (children != null) {
			for (UINode child : children) {
				if (!(child instanceof UICellView) || child == dragView) {
					continue;
				}
				UICellView view = (UICellView) child;
				if (intersects(view, target[0], target[1], span[0], span[1])) {
					if (!view.mCanReorder) {
						return solution;
					}
					inTheWay.add(view);
				} else {
					markCells(view.mCellX, view.mCellY, view.mSpanX, view.mSpanY, occupied, true);
					solution.add(view, new UICellAndSpan(view.mCellX, view.mCellY, view.mSpanX, view.mSpanY));
				}
			}
		}
		int[] center = new int[2];
		for (UICellView view : inTheWay) {
			regionToCenterPoint(view.mCellX, view.mCellY, view.mSpanX, view.mSpanY, center);
			int[] place = findNearestArea(center[0], center[1], view.mSpanX, view.mSpanY, view.mSpanX, view.mSpanY,
					null, false, new int[2], null, occupied);
			if (place[0] < 0) {
				return solution;
			}
			markCells(place[0], place[1], view.mSpanX, view.mSpanY, occupied, true);
			solution.add(view, new UICellAndSpan(place[0], place[1], view.mSpanX, view.mSpanY));
			direction[0] = (int) Math.signum(place[0] - view.mCellX);
			direction[1] = (int) Math.signum(place[1] - view.mCellY);
		}
		solution.mDragViewX = target[0];
		solution.mDragViewY = target[1];
		solution.mDragViewSpanX = span[0];
		solution.mDragViewSpanY = span[1];
		solution.mIsSolution = true;
		return solution;
	}

	/** Moves the items of the placement to their cells for show. */
	protected void beginOrAdjustHintAnimations(UICellItemConfiguration solution, UINode dragView) {
		for (UICellView view : solution.map.keySet()) {
			animateChildToCell(view, view.mTmpCellX, view.mTmpCellY);
		}
	}

	/** Ends the moves for show at once. */
	protected void completeAndClearReorderHintAnimations() {
		ArrayList<UINode> children = mContainer.getChildren();
		if (children != null) {
			for (UINode child : children) {
				child.stopActionByName(REORDER_ACTION_NAME);
			}
		}
	}

	/** Makes the temporary cells the real ones and tells the listener of each item that moved. */
	private void commitTempPlacement(UINode dragView) {
		ArrayList<UINode> children = mContainer.getChildren();
		if (children != null) {
			for (UINode child : new ArrayList<UINode>(children)) {
				if (!(child instanceof UICellView) || child == dragView) {
					continue;
				}
				UICellView view = (UICellView) child;
				int fromX = view.mCellX;
				int fromY = view.mCellY;
				view.mCellX = view.mTmpCellX;
				view.mCellY = view.mTmpCellY;
				animateChildToCell(view, view.mCellX, view.mCellY);
				if ((fromX != view.mCellX || fromY != view.mCellY) && mItemLocationChangedListener != null) {
					mItemLocationChangedListener.onItemLocationChanged(view, fromX, fromY, view.mCellX, view.mCellY);
				}
			}
		}
		rebuildOccupied();
		if (dragView instanceof UICellView) {
			UICellView drag = (UICellView) dragView;
			markCells(drag.mTmpCellX, drag.mTmpCellY, drag.mSpanX, drag.mSpanY, mOccupied, true);
		}
	}

	/** Puts back every item the drag moved for show. */
	public void revertTempState() {
		completeAndClearReorderHintAnimations();
		ArrayList<UINode> children = mContainer.getChildren();
		if (children != null) {
			for (UINode child : children) {
				if (child instanceof UICellView && child != mDraggedChild) {
					UICellView view = (UICellView) child;
					if (view.mTmpCellX != view.mCellX || view.mTmpCellY != view.mCellY) {
						view.mTmpCellX = view.mCellX;
						view.mTmpCellY = view.mCellY;
						animateChildToCell(view, view.mCellX, view.mCellY);
					}
				}
			}
		}
		rebuildOccupied();
	}

	private void animateChildToCell(UICellView view, int cellX, int cellY) {
		int width = view.mSpanX * mCellWidth + (view.mSpanX - 1) * mWidthGap;
		int height = view.mSpanY * mCellHeight + (view.mSpanY - 1) * mHeightGap;
		float x = (int) (cellX * (mCellWidth + mWidthGap) + width * 0.5f);
		float y = (int) (cellY * (mCellHeight + mHeightGap) + height * 0.5f);
		view.stopActionByName(REORDER_ACTION_NAME);
		if (view.getX() == x && view.getY() == y) {
			return;
		}
		UIAction move = UIMoveToAction.obtain(REORDER_ANIMATION_DURATION, x, y);
		move.setName(REORDER_ACTION_NAME);
		view.runAction(move);
	}

	// ---------------------------------------------------------------- dragging

	/** The child is picked up: its cells are free until it is dropped. */
	public void prepareChildForDrag(UICellView child) {
		markCellsAsUnoccupiedForView(child);
		mDraggedChild = child;
	}

	/** The child was dropped on its (new) cell: it is laid out there and its cells occupied. */
	public void onDropChild(UINode child) {
		if (child instanceof UICellView) {
			UICellView view = (UICellView) child;
			view.mDropped = true;
			view.mTmpCellX = view.mCellX;
			view.mTmpCellY = view.mCellY;
			view.setupContent(mCellWidth, mCellHeight, mWidthGap, mHeightGap);
			if (view == mDraggedChild) {
				mDraggedChild = null;
			}
			markCellsAsOccupiedForView(view);
			view.notifyOnCellViewDropped();
		}
	}

	public void onDragEnter() {
		mDragging = true;
	}

	public void onDragExit() {
		mDragging = false;
		clearDragOutlines();
	}

	/** Shows the outline over the area the dragged item would land on (a negative cell hides it). */
	public void visualizeDropLocation(UICellView v, UINode dragOutline, int cellX, int cellY, int spanX, int spanY) {
		if (dragOutline == null || cellX < 0 || cellY < 0) {
			clearDragOutlines();
			return;
		}
		if (mDragOutlineNode != dragOutline) {
			if (mDragOutlineNode != null && mDragOutlineNode.getParentNode() == this) {
				removeChild(mDragOutlineNode, false);
			}
			mDragOutlineNode = dragOutline;
		}
		if (dragOutline.getParentNode() != this) {
			dragOutline.removeFromParent();
			addChild(dragOutline, DRAG_OUTLINE_Z_ORDER);
		}
		int[] center = new int[2];
		regionToCenterPoint(cellX, cellY, spanX, spanY, center);
		dragOutline.ignoreAnchorPointForPosition(false);
		dragOutline.setAnchorPoint(0.5f, 0.5f);
		dragOutline.setPosition(center[0], center[1]);
		UIAction action = mAnimator != null ? mAnimator.connectDragOutlineInAnimation(dragOutline) : null;
		if (action != null) {
			dragOutline.stopAllActions();
			dragOutline.runAction(action);
		}
	}

	/** Same, with the outline given as an image. */
	public void visualizeDropLocation(UICellView v, Pixmap dragOutline, int cellX, int cellY, int spanX, int spanY) {
		if (dragOutline != mOutlinePixmap || mOutlineSprite == null) {
			mOutlinePixmap = dragOutline;
			if (dragOutline != null) {
				if (mOutlineTexture != null) {
					mOutlineTexture.dispose();
				}
				mOutlineTexture = new Texture(dragOutline);
				mOutlineSprite = new UISprite(mOutlineTexture);
			} else {
				mOutlineSprite = null;
			}
		}
		visualizeDropLocation(v, mOutlineSprite, cellX, cellY, spanX, spanY);
	}

	/** Fades the outline out. */
	public void clearDragOutlines() {
		if (mDragOutlineNode != null && mAnimator != null) {
			UIAction action = mAnimator.connectDragOutlineOutAnimation(mDragOutlineNode);
			if (action != null) {
				mDragOutlineNode.stopAllActions();
				mDragOutlineNode.runAction(action);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		mContainer = null;
		mDragOutlineNode = null;
		mDraggedChild = null;
		mItemLocationChangedListener = null;
		mOutlineSprite = null;
		mOutlinePixmap = null;
		if (mOutlineTexture != null) {
			mOutlineTexture.dispose();
			mOutlineTexture = null;
		}
	}
}
