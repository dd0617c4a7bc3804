/*
 * Keeps a folder's cells as one gap-free sequence, where each cell maps to the linear index x +
 * (lastCellY - y) * countX, so the row with the highest y holds indices 0 to countX - 1 and
 * reading goes left to right. findNearestArea snaps a drop point to an occupied slot by clamping
 * that index to the child count. simpleSwap reorders by having computeShiftSolution shift every
 * child between the old and new index by one step, like removing an element from a list and
 * reinserting it.
 */
package com.milarix.launcherframework.views.folder;

import com.milarix.launcherframework.views.DragOutlineAnimationCreator;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellAndSpan;
import com.milarix.uiengine.widgets.celllayout.UICellItemConfiguration;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;

/**
 * <ul>
 * <li> 文件夹中没有空隙的格子布局</li>
 * </ul>
 */
public class FolderCellLayout2 extends UICellLayout {
	/**
	 * Geometry goes to the base layout unchanged; only the drag outline animator is specific to
	 * folders.
	 */
	public FolderCellLayout2 (int width, int height, int left, int top, int right, int bottom,
		int countX, int countY, int hunit, int vunit, int hgap, int vgap, int unitTouchWidth, int unitTouchHeight) {

		super(width, height, left, top, right, bottom, countX, countY, hunit, vunit, hgap, vgap, unitTouchWidth,
			unitTouchHeight);

		// 使用文件夹内特殊动画
		setAnimator(new DragOutlineAnimationCreator());
	}

	@Override
	public int[] findNearestArea (int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
		UICellView ignoredView, boolean ignoreOccupied, int[] result, int[] resultSpan, boolean[][] occupied) {

		// The caller's result array is filled in place and returned, so both refer to the same
		// array.
		int[] pos = result;
		pointToCellExact(pixelX, pixelY, pos);
		// 文件夹不允许漂浮放置，需要根据 Cell 的空位进行放置
		final int lastGap = getContainer().getChildrenCount();
		final int lastCellY = getCountY() - 1;

		// With countX 3, countY 4 and five children, cell (2,1) gives index 2 + (3 - 1) * 3 = 8,
		// which is clamped to 4 and becomes cell (1,2).
		int index = pos[0] + (lastCellY - pos[1]) * getCountX();
		if (index > lastGap - 1) {
			index = lastGap - 1;
		}
		pos[0] = index % getCountX();
		pos[1] = lastCellY - index / getCountX();

		// 始终返回当前获取到的 cell 集合
		return pos;
	}

	@Override
	protected UICellItemConfiguration simpleSwap (int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX,
		int spanY, int[] direction, UINode dragView, boolean decX, UICellItemConfiguration solution) {

		// 简单交换，用于文件夹集合的排列

		if (!(dragView instanceof UICellView)) {
			solution.mIsSolution = false;
		} else {
			final UICellView cd = (UICellView)dragView;
			// 执行放置程序
			final int[] pos = new int[2];
			// 起始位置
			final int[] from = new int[] {cd.mCellX, cd.mCellY};
			// 结束位置
			pointToCellExact(pixelX, pixelY, pos);

			// A negative cell means the point fell outside the grid, so no rearrangement is
			// offered.
			if (pos[0] < 0 || pos[1] < 0) {
				solution.mIsSolution = false;
				return solution;
			}

			// This call can clamp pos in place, because it shares the array as cur, so the landing
			// cell below is already limited to an existing slot.
			computeShiftSolution(from, pos, solution, direction);

			// Find the best landing position.
			solution.mDragViewX = pos[0];
			solution.mDragViewY = pos[1];

			solution.mDragViewSpanX = spanX;
			solution.mDragViewSpanY = spanY;

			solution.mIsSolution = true;

		}

		return solution;
	}

	@Override
	public boolean isNearestDropLocationOccupied (int pixelX, int pixelY, int spanX, int spanY, UINode dragView,
		int[] result) {

		// 拖拽操作中能添加在此处
		return true;
	}

	/**
	 * 计算各个格子的位移方案
	 */
	protected void computeShiftSolution (int[] from, int[] pos, UICellItemConfiguration solution, int[] direction) {
		// 此处要进行交换操作的前置操作
		int[] cur = pos;

		// 按照从左到右，从上到下的顺序，获取前一个索引值
		final int lastGap = getContainer().getChildrenCount();
		// Every child of the container must be a UICellView, because each one is cast below.
		final int lastCellY = getCountY() - 1;
		// 起始索引值
		int afterIndex = from[0] + (lastCellY - from[1]) * getCountX();
		// 终止索引值
		int curIndex = cur[0] + (lastCellY - cur[1]) * getCountX();

		// The target is clamped the same way as in findNearestArea, and cur is rewritten, which
		// also updates the caller's pos.
		if (curIndex > lastGap - 1) {
			curIndex = lastGap - 1;
			cur[0] = curIndex % getCountX();
			cur[1] = lastCellY - curIndex / getCountX();
		}

		// 判断是否需要向前修改索引值
		boolean isPrevious = afterIndex < curIndex;

		// 进行循环遍历
		for (int i = 0; i < lastGap; i++) {
			final UICellView child = (UICellView)getContainer().getChildAt(i);
			int index = child.mCellX + (lastCellY - child.mCellY) * getCountX();

			final UICellAndSpan cas;
			int x, y, x2, y2, w, h;
			int swap = 0;

			// When moving forward, for example from index 1 to 4, the children at 2, 3 and 4 each
			// move back to 1, 2 and 3, and every other child keeps its own index.
			if (isPrevious) {
				// 向前交换顺序
				direction[0] = 1;
				direction[1] = 0;
				if ((index > afterIndex && index <= curIndex)) {
					// 此时需要动态交换顺序
					int dIndex = index - 1;
					// 将执行 index - 1 之后的结果交给其他 child
					w = child.mSpanX;
					h = child.mSpanY;
					x = dIndex % getCountX();
					y = lastCellY - dIndex / getCountX();
					x2 = x + swap;
					y2 = y;
					cas = new UICellAndSpan(x2, y2, w, h);
					solution.add(child, cas);

				} else if (index == afterIndex) {
					// 为文件夹移位
					child.mTmpCellX = cur[0];
					child.mTmpCellY = cur[1];
				} else {
					// 保持原有位置结果
					w = child.mSpanX;
					h = child.mSpanY;
					x = index % getCountX();
					y = lastCellY - index / getCountX();
					x2 = x + swap;
					y2 = y;
					cas = new UICellAndSpan(x2, y2, w, h);
					solution.add(child, cas);
				}
			} else {
				// 向后交换顺序
				if (index >= curIndex && index < afterIndex) {
					// 后方进行位移操作
					int dIndex = index + 1;
					// When moving backward, for example from index 4 to 1, the children at 1, 2
					// and 3 move to 2, 3 and 4. When both indices are equal, this range is empty
					// and nothing shifts.
					direction[0] = -1;
					direction[1] = 0;
					w = child.mSpanX;
					h = child.mSpanY;
					x = dIndex % getCountX();
					y = lastCellY - dIndex / getCountX();
					x2 = x + swap;
					y2 = y;
					cas = new UICellAndSpan(x2, y2, w, h);
					solution.add(child, cas);
				} else if (index == afterIndex) {
					// 为文件夹移位
					child.mTmpCellX = cur[0];
					// The dragged child only gets a temporary cell here and is not added to the
					// solution. Its landing cell travels in the solution's drag view fields
					// instead.
					child.mTmpCellY = cur[1];
				} else {
					// 保持原有位置结果
					w = child.mSpanX;
					h = child.mSpanY;
					x = index % getCountX();
					y = lastCellY - index / getCountX();
					x2 = x + swap;
					y2 = y;
					cas = new UICellAndSpan(x2, y2, w, h);
					solution.add(child, cas);
				}
			}
		}
	}
}
