/*
 * Folds a page into an accordion during horizontal paging. The node is cut into vertical strips on
 * a one-row 3D grid. Each frame, every strip's corners are rebuilt from the grid's original
 * vertices, so nothing accumulates between frames. Neighbouring strips lean opposite ways in z
 * while they slide aside and narrow. Vertical paging only shifts the node by page height plus
 * spacing per unit of time.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.grid.UIGrid3D;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

/**
 * 折叠翻页特效
 */
public class UIBarrelFolding extends UIBarrel
{
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		float timeRate = property.mTime;
		final UINode target = property.mTarget;
		// Folding Vertical
		if (this.mVertical)
		{
			target.moveBy(0, (this.mPageHeight + this.mPageSpacing) * timeRate); // 无折叠效果
			return;
		}

		int countX;

		if (target instanceof UICellLayout)
		{
			countX = ((UICellLayout) target).getCountX();
		}
		else
		{
			// 暂时不考虑 UINode 的情况
			countX = 5;
		}

		// A grid whose column count no longer matches the layout is replaced with a new one-row
		// grid.
		if (target.getGrid() == null)
		{
			target.setGrid(new UIGrid3D(target, countX, 1));
		}
		// 如果 Grid 的对象不一致，重新创建
		else if (target.getGrid() != null && target.getGrid().getGridNumX() != countX)
		{
			target.setGrid(new UIGrid3D(target, countX, 1));
		}
		UIGrid3D targetGrid = (UIGrid3D) target.getGrid();
		targetGrid.setActive(true);

		// set the rotation amplitude
		float amplitudeX = 90 * timeRate;
		Vector3 vertex0 = new Vector3();
		Vector3 vertex1 = new Vector3();
		Vector3 vertex2 = new Vector3();
		Vector3 vertex3 = new Vector3();
		for (int iX = 0; iX < countX; iX++)
		{
			targetGrid.getOriginalVertex(iX, 0, vertex0);
			targetGrid.getOriginalVertex(iX, 1, vertex1);
			targetGrid.getOriginalVertex(iX + 1, 1, vertex2);
			targetGrid.getOriginalVertex(iX + 1, 0, vertex3);

			float halfLen = (vertex3.x - vertex0.x) / 2.0f;

			// calculate centroid of the foldings
			float centroid = 0.0f;
			float pageSize = 0;

			if (timeRate > 0)
			{
				// The centre moves from the strip's resting centre toward 1.2 page widths (t > 0)
				// or -0.2 page widths (t < 0). Example: page 200, strip width 40, iX 0 and t 0.5
				// give 120 + 10 = 130.
				centroid = this.mPageWidth*1.2f*timeRate
						+ (iX * 2.0f + 1) * halfLen * (1 - timeRate);
			}
			else
			{
				centroid = this.mPageWidth*0.2f*timeRate
						+ (iX * 2.0f + 1) * halfLen * (1 + timeRate);
			}

			// Real current angle!!!
			// 相邻的折叠面沿Z方向相反
			float tmpAmplitudeX = 0.0f;
			if (iX % 2 == 0)
			{
				tmpAmplitudeX = -amplitudeX;
				pageSize = 1;
			}
			else
			{
				tmpAmplitudeX = amplitudeX;
				pageSize = -1;
			}

			// Cosine is even, so x ignores the lean sign. With t 0.5 and halfLen 20, the edges sit
			// at z ±10 and the strip width shrinks to about 28.3, reaching zero at t 1.
			vertex0.z = pageSize * halfLen * timeRate;
			vertex0.x = centroid - MathUtils.cosDeg(tmpAmplitudeX) * halfLen;

			vertex3.z = -pageSize * halfLen * timeRate;
			vertex3.x = centroid + MathUtils.cosDeg(tmpAmplitudeX) * halfLen;

			vertex1.z = pageSize * halfLen * timeRate;
			vertex1.x = vertex0.x;

			vertex2.z = -pageSize * halfLen * timeRate;
			vertex2.x = vertex3.x;

			// Set the new vertex info in the grid!
			targetGrid.setVertex(iX, 0, vertex0);
			targetGrid.setVertex(iX, 1, vertex1);
			targetGrid.setVertex(iX + 1, 1, vertex2);
			targetGrid.setVertex(iX + 1, 0, vertex3);
		}

	}
}
