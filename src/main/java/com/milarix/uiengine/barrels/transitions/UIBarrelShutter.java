/*
 * Turns a page like window blinds. Vertical paging splits the node into the rows of one column,
 * and horizontal paging splits it into the columns of one row. Each tile spins about its own
 * centre line through 180 degrees times the time. Tiles are read from the grid's original
 * positions each frame and written back, so the rotation never compounds. When all pages are
 * shown, pages more than one page away from the current one are hidden instead of deformed.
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
 * 百叶窗翻页特效
 */
public class UIBarrelShutter extends UIBarrel
{
	@Override
	public UICullingType getCullingType()
	{
		return UICullingType.CULLING_TYPE_BACK; // 剔除背面
	}

	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final UINode target = property.mTarget;

		float timeRate = property.mTime;

		if (this.isShowAllPage() && (timeRate < -1 || timeRate > 1)) // 如果是显示所有页面
		{
			target.setVisible(false);
		}
		else
		// 正常翻页
		{
			if (this.mVertical) // Vertical
			{
				int countY;

				if (target instanceof UICellLayout)
				{
					countY = ((UICellLayout) target).getCountY();
				}
				else
				{
					// 暂时不考虑 UINode 的情况
					countY = 5;
				}

				// The grid is rebuilt whenever its shape is not one column by countY rows.
				if (target.getGrid() == null)
				{
					target.setGrid(new UIGridTiled3D(target, 1, countY));
				}
				// 如果 Grid 的对象不一致，重新创建
				else if (target.getGrid() != null && (target.getGrid().getGridNumX() != 1 || target.getGrid().getGridNumY() != countY))
				{
					target.setGrid(new UIGridTiled3D(target, 1, countY));
				}
				UIGridTiled3D targetGrid = (UIGridTiled3D) target.getGrid();
				targetGrid.setActive(true);

				// Each tile buffer holds four vertices at a stride of five floats, with x, y and z
				// at offsets 0, 1 and 2.
				float[] tmpMat = new float[20];

				// 循环处理每个格子
				for (int iY = 0; iY < countY; iY++)
				{
					targetGrid.getOriginalTile(0, iY, tmpMat);

					// Vertices 1 and 2 share one y edge, and vertices 3 and 4 share the other, and
					// both edges swing about the tile's middle. Example: a tile from y 0 to 40 at
					// t 0.25 gives edges at y 5.86 and 34.14 with z ±14.14. At t 0.5 the edges
					// meet at the centre, and at t 1 they have swapped sides.
					float halfY = (tmpMat[11] - tmpMat[1]) / 2.0f;
					float centroid = tmpMat[1] + halfY;
					float angle = 180.0f * timeRate;
					float zAmplitude = MathUtils.sinDeg(angle);
					float yAmplitude = MathUtils.cosDeg(angle);

					tmpMat[2] = halfY * zAmplitude; // Vertex1(z)
					tmpMat[1] = centroid - halfY * yAmplitude;// Vertex1(y)

					tmpMat[7] = halfY * zAmplitude; // Vertex2(z)
					tmpMat[6] = tmpMat[1];// Vertex2(y)

					tmpMat[12] = -halfY * zAmplitude; // Vertex3(z)
					tmpMat[11] = centroid + yAmplitude * halfY;// Vertex3(y)

					tmpMat[17] = -halfY * zAmplitude; // Vertex4(z)
					tmpMat[16] = tmpMat[11];// Vertex4(y)

					// Set the new vertex info in the grid!
					targetGrid.setTile(0, iY, tmpMat);
				}
			} // end of if(Vertical)
			else
			// Horizontal
			{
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

				if (target.getGrid() == null)
				{
					target.setGrid(new UIGridTiled3D(target, countX, 1));
				}
				// 如果 Grid 的对象不一致，重新创建
				else if (target.getGrid() != null && target.getGrid().getGridNumX() != countX)
				{
					target.setGrid(new UIGridTiled3D(target, countX, 1));
				}
				UIGridTiled3D targetGrid = (UIGridTiled3D) target.getGrid();
				targetGrid.setActive(true);

				float[] tmpMat = new float[20];

				// 循环处理每个格子
				for (int iX = 0; iX < countX; iX++)
				{
					targetGrid.getOriginalTile(iX, 0, tmpMat);

					// Horizontal tiles pair vertex 1 with vertex 3 and vertex 2 with vertex 4,
					// unlike the vertical case. The z signs therefore alternate between
					// neighbouring indices here, and the same half-turn and swap behaviour applies
					// to x.
					float halfX = (tmpMat[5] - tmpMat[0]) / 2.0f;
					float centroid = tmpMat[0] + halfX;
					float angle = 180.0f * timeRate;
					float zAmplitude = MathUtils.sinDeg(angle);
					float xAmplitude = MathUtils.cosDeg(angle);

					// 移动顶点X坐标可求得相应的Z值
					tmpMat[2] = halfX * zAmplitude; // Vertex1(z)
					tmpMat[0] = centroid - halfX * xAmplitude;// Vertex1(x)

					tmpMat[7] = -halfX * zAmplitude; // Vertex2(z)
					tmpMat[5] = centroid + xAmplitude * halfX;// Vertex2(x)

					tmpMat[12] = halfX * zAmplitude; // Vertex3(z)
					tmpMat[10] = tmpMat[0];// Vertex3(x)

					tmpMat[17] = -halfX * zAmplitude; // Vertex4(z)
					tmpMat[15] = tmpMat[5];// Vertex4(x)

					// Set the new vertex info in the grid!
					targetGrid.setTile(iX, 0, tmpMat);
				}
			}
		}
	}
}
