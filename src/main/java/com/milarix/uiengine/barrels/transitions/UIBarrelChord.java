/*
 * Turns a page like a row of slats using a one-strip tiled 3D grid with one tile per cell column,
 * or per cell row in vertical mode, and five tiles when the target is not a cell layout. Each
 * frame a split index follows the time: tiles already past it have all 20 values set to 0, the
 * tile at the split turns about its centre line, and the rest keep their original shape. Back
 * faces are culled.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.math.MathUtils;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.graphics.UICullingType;
import com.milarix.uiengine.grid.UIGridTiled3D;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

/**
 * 风车翻页动画
 * 
 */
public class UIBarrelChord extends UIBarrel {
	@Override
	public UICullingType getCullingType() {
		return UICullingType.CULLING_TYPE_BACK;
	}
	
	@Override
	public void onTransition(UIBarrelProperty barrelProperty) {
		super.onTransition(barrelProperty);

		final float time = barrelProperty.mTime;
		final float oldTime = Math.abs(time);

		final UINode node = barrelProperty.mTarget;


		boolean hasNodeVisible = isShowAllPage() && (time < -1.0f || time > 1.0f);
		if (hasNodeVisible) {
			node.setVisible(false);
			return;
		}

		if (mVertical) {
			int cols;
			if (node instanceof UICellLayout) {
				UICellLayout cellNode = (UICellLayout) node;
				cols = cellNode.getCountY();
			} else {
				cols = 5;
			}

			// A new grid is built when the node has none or its X tile count differs from cols; in
			// vertical mode the grid is 1 by cols.
			if ((node.getGrid() == null) || (node.getGrid() != null && node.getGrid().getGridNumX() != cols)) {
				UIGridTiled3D grid = new UIGridTiled3D(node, 1, cols);
				node.setGrid(grid);
			}

			UIGridTiled3D grid = (UIGridTiled3D) node.getGrid();

			grid.setActive(true);

			// A tile is four vertices of five floats; the code rewrites offsets 0, 1 and 2 of each
			// as x, y and z.
			float[] tmpTile = new float[20];

			int splitIndex = 0;

			// 当前趋势是正向还是反向
			float offsetAng = 0.0f;

			// 越过了第几个屏幕的切换点
			if (time > 0.0f) {
				// Example with 4 tiles: time 0.6 gives split 2, while time −0.6 gives (int)(4 ×
				// 0.4) = 1 and offsetAng adds 180 degrees.
				splitIndex = (int) (time * cols);
			} else {
				splitIndex = (int) (cols * (1 - oldTime));

				offsetAng = 180f;
			}

			for (int i = 0; i < cols; i++) {
				// 获取原始顶点
				grid.getOriginalTile(0, i, tmpTile);

				// Going forward the tiles below the split are done; going backward the tiles above
				// it are.
				if ((i < splitIndex && time > 0.0f) || (i > splitIndex && time < 0.0f)) {
					// 它已经完成转动了，举例前和反向的情况都是0度
					for (int x = 0; x < 20; x++) {
						tmpTile[x + 0] = 0.0f;
					}
				} else {
					if (splitIndex == i) {
						float height_Half = (tmpTile[11] - tmpTile[1]) / 2.0f;
						float center = tmpTile[1] + height_Half;

						// Example with 4 tiles at time 0.6: (2.4 − 2) × 180 = 72 degrees. At 0
						// degrees the edges keep their original y and z is 0; at 90 both edges
						// meet the centre and z is ±half the height.
						float finalTime = (cols * time - i) * 180.0f + offsetAng;

						float sin_c = MathUtils.sinDeg(finalTime);
						float cos_c = MathUtils.cosDeg(finalTime);

						tmpTile[2] = height_Half * sin_c;
						tmpTile[1] = center - (height_Half * cos_c);

						tmpTile[7] = height_Half * sin_c;
						tmpTile[6] = tmpTile[1];

						tmpTile[12] = -height_Half * sin_c;
						tmpTile[11] = center + (cos_c * height_Half);

						tmpTile[17] = -height_Half * sin_c;
						tmpTile[16] = tmpTile[11];
					}
				}

				// 应用到poly equads 和 tiled中
				grid.setTile(0, i, tmpTile);

			}
		} else {
			int cols;
			if (node instanceof UICellLayout) {
				UICellLayout cellNode = (UICellLayout) node;
				cols = cellNode.getCountX();
			} else {
				cols = 5;
			}

			if ((node.getGrid() == null) || (node.getGrid() != null && node.getGrid().getGridNumX() != cols)) {
				UIGridTiled3D grid = new UIGridTiled3D(node, cols, 1);
				node.setGrid(grid);
			}

			UIGridTiled3D grid = (UIGridTiled3D) node.getGrid();

			grid.setActive(true);

			float[] tmpTile = new float[20];

			int splitIndex = 0;

			// 当前趋势是正向还是反向
			float offsetAng = 0.0f;

			// 越过了第几个屏幕的切换点
			if (time > 0.0f) {
				splitIndex = (int) (time * cols);
			} else {
				splitIndex = (int) (cols * (1 - oldTime));

				offsetAng = 180f;
			}

			for (int i = 0; i < cols; i++) {
				// 获取原始顶点
				grid.getOriginalTile(i, 0, tmpTile);

				if ((i < splitIndex && time > 0.0f) || (i > splitIndex && time < 0.0f)) {
					// 它已经完成转动了，举例前和反向的情况都是0度
					for (int x = 0; x < 20; x++) {
						tmpTile[x + 0] = 0.0f;
					}
				} else {
					if (splitIndex == i) {
						// Horizontal tiles turn about their vertical centre line, so the half
						// extent is measured along x.
						float height_Half = (tmpTile[5] - tmpTile[0]) / 2.0f;
						float center = tmpTile[0] + height_Half;

						float finalTime = (cols * time - i) * 180.0f + offsetAng;

						float sin_c = MathUtils.sinDeg(finalTime);
						float cos_c = MathUtils.cosDeg(finalTime);

						tmpTile[2] = height_Half * sin_c;
						tmpTile[0] = center - (height_Half * cos_c);

						tmpTile[7] = -height_Half * sin_c;
						tmpTile[5] = center + (cos_c * height_Half);

						tmpTile[12] = height_Half * sin_c;
						tmpTile[10] = tmpTile[0];

						tmpTile[17] = -height_Half * sin_c;
						tmpTile[15] = tmpTile[5];
					}
				}

				// 应用到poly equads 和 tiled中
				grid.setTile(i, 0, tmpTile);

			}
		}
	}
}
