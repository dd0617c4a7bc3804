/*
 * Animates a UICellLayout page as a ball of cells during a page transition. onTransition hides the
 * page when all pages are shown and the time is at or beyond ±1. Otherwise it runs the base
 * transition and, using the absolute time, sends the outer eighths of the range to animateEdge and
 * the middle to animateMiddle. Both methods swing the whole layout about a point depth behind it,
 * then give each child its own 3D transform, opacity and z-order from angles derived from its cell
 * position. The cached grid size, step and fold angles and depth are shared by both methods and by
 * every target this barrel animates.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

/**
 * cellsX and cellsY start at 0 and record the grid size the angles were last computed for, so a
 * page of a different size makes both methods recompute stepAngle, foldAngle and depth.
 */
public class UIBarrelBall extends UIBarrel {
	/**今动画的水平方向网格数*/
	private int cellsX;
	
	/**今动画的垂直方向网格数*/
	private int cellsY;
	
	/**水平方向图标旋转角度*/
	private float stepAngle;
	
	/**垂直方向图标旋转角度*/
	private float foldAngle;
	
	/**折叠的景深*/
	private float depth = 0.0f;
	
	/**
	 * 翻页边缘的动画
	 * @param time
	 * @param barrelProperty
	 */
	private void animateEdge(float time, UIBarrelProperty barrelProperty) {
		// Only UICellLayout targets get this animation; any other target keeps what the base
		// transition applied.
		if (barrelProperty.mTarget instanceof UICellLayout) {
			UICellLayout cellNode = (UICellLayout) barrelProperty.mTarget;
			int cols = cellNode.getCountX();
			int rows = cellNode.getCountY();
			
			// Opening phase: time 0 to 0.125 maps to 0 to 1, so at time 0 every offset and spread
			// angle is 0 and the cells sit at their layout positions.
			float depthRatio = time * 8.0f;
			
			int[] point = new int[2];
			Vector2 anchorPoint = new Vector2();
			Vector3 screenCenter = new Vector3();
			
			// The angles and depth are recomputed whenever this layout's shape differs from the
			// cached one. Example: a horizontal 4x4 layout gives stepAngle 45,
			// foldAngle -30 and depth equal to half the page width.
			if (cols != cellsX || rows != cellsY) {
				if (mVertical) {
					stepAngle = 180.0f / rows;
					foldAngle = -120.0f / cols;
					depth = mPageHeight / 2.0f;
				} else {
					stepAngle = 180.0f / cols;
					foldAngle = -120.0f / rows;
					depth = mPageWidth / 2.0f;
				}
				
				cellsX = cols;
				cellsY = rows;
			}
			
			screenCenter.set(mPageWidth / 2.0f, mPageHeight / 2.0f, -depth);
			
			float rotate = 0.0f;
			float newTime = depthRatio;
			
			// Past 0.125 this method only sees times above 0.875, so this is the rebound. Example:
			// time 0.9 gives newTime 7.2, depthRatio 1 + 7 − 7.2 = 0.8 and newTime 2 − 0.8 = 1.2,
			// so depthRatio falls toward 0 while newTime climbs toward 2.
			if (time <= 0.125f) {// 阶段1，开放
			} else {// 阶段2，回弹
				rotate = -180.0f;
				depthRatio = (float) (1 + Math.floor(newTime) - newTime);
				newTime = 2.0f - depthRatio;
			}
			// 弹动效果
			cellNode.disableTransformVisual3D();
			// Moving back by depth, turning by 90 × mRatio2 and moving forward again swings the
			// layout about a point depth behind its plane rather than about its own origin.
			cellNode.translateVisual3D(0.0f, 0.0f, -depth);
			
			if (mVertical) {
				cellNode.rotateYVisual3D(90.0f * barrelProperty.mRatio2);
				if (time > 0.125f) {
					rotate = 180.0f;
				}
			} else {
				// 翻到后面去
				cellNode.rotateXVisual3D(-90.0f * barrelProperty.mRatio2);
			}
			
			cellNode.translateVisual3D(0.0f, 0.0f, depth);
			
			// The layout draws above its neighbour in the first half of the transition and below
			// it in the second half.
			if (time > 0.5f) {
				cellNode.setZOrder(0);
			} else {
				cellNode.setZOrder(1);
			}
			
			float xCenter = 0;
			float yCenter = 0;
			// In vertical mode the row index drives the step angle and the column index drives the
			// fold, so the centres are swapped.
			if (mVertical) {
				xCenter = (rows - 1) / 2.0f;
				yCenter = (cols - 1) / 2.0f;
			} else {
				xCenter = (cols - 1) / 2.0f;
				yCenter = (rows - 1) / 2.0f;
			}
			
			// This loop walks the cached grid size, which matches this layout's own size. Cells
			// with no child are skipped.
			for (int y = cellsY - 1; y >= 0; y--) {
				for (int x = 0; x < cellsX; x++) {
					
					UINode child = cellNode.getChildAt(x, y);
					
					if (null == child) {
						continue;
					}
					
					// A child touched for the first time gets a property holding its current
					// anchor, opacity, visibility, z and z-order with hasChildData false; an
					// existing property is never overwritten.
					if (null == child.getFrameProperty()) {
						UIBarrelProperty property = new UIBarrelProperty();
						property.hasChildData = false;
						property.mSnapshotAnchorPoint = child.getAnchorPoint();
						property.mSnapshotOpacity = child.getOpacity();
						property.mSnapshotVisible = child.isVisible();
						property.mSnapshotZ = child.getZ();
						property.mSnapshotZOrder = child.getZOrder();
						
						child.setFrameProperty(property);
					}
					
					cellNode.cellToPoint(x, y, point);
					child.getAnchorPoint(anchorPoint);
					
					float angle = 0.0f;
					float foldAngle_c = 0.0f;
					
					if (mVertical) {// 垂直折叠
						// Example, vertical 4x4 with depthRatio 0.5: row 0 turns 45 × (1.5 − 0) ×
						// 0.5 = 33.75 degrees around X, and column 3 folds −30 × (1.5 − 3) × 0.5 =
						// 22.5 degrees around Y.
						angle = rotate + stepAngle * (xCenter - y) * (depthRatio);
						foldAngle_c = foldAngle * (yCenter - x) * depthRatio;
						
						child.disableTransformVisual3D();
						// The order sets each pivot: move toward the page centre and back by
						// depth, turn, move along the other axis, fold, then come forward by
						// depth.
						child.translateVisual3D(0.0f, (mPageHeight / 2.0f - child.getOriginY() - point[1]) * (newTime), -depth);
						child.rotateVisual3D(1.0f, 0.0f, 0.0f, angle);
						child.translateVisual3D((mPageWidth / 2.0f - child.getOriginX() - point[0]) * (depthRatio), 0.0f, 0.0f);
						child.rotateVisual3D(0.0f, 1.0f, 0.0f, foldAngle_c);
						child.translateVisual3D(0.0f, 0.0f, depth);
					} else {
						angle = rotate + stepAngle * (x - xCenter) * depthRatio;
						foldAngle_c = foldAngle * (y - yCenter) * depthRatio;
						
						child.disableTransformVisual3D();
						
						child.translateVisual3D((mPageWidth / 2.0f - child.getOriginX() - point[0]) * (newTime), 0.0f, -depth);
						child.rotateVisual3D(0.0f, 1.0f, 0.0f, angle);
						child.translateVisual3D(0.0f, (mPageHeight / 2.0f - child.getOriginY() - point[1]) * (depthRatio), 0.0f);
						child.rotateVisual3D(1.0f, 0.0f, 0.0f, foldAngle_c);
						child.translateVisual3D(0.0f, 0.0f, depth);
					}
					
					// Opacity and z-order both come from MathUtils.cosDeg of the final angle. A value
					// of 1 gives z-order 200 and opacity 1.8 + 0.1 * depthRatio.
					float tempTime = MathUtils.cosDeg(angle);
					// A cell at 90 degrees gets cosine 0, opacity 0.9 + 0.1 × depthRatio and
					// z-order 100; at 180 it gets 0.1 × depthRatio and z-order 0, so cells facing
					// the viewer draw on top.
					child.setOpacity((2.0f * 0.45f * (1.0f + tempTime) + 0.1f * depthRatio));
					child.setZOrder((int) (100 * (1.0f + tempTime)));
				}
			}
		}
	}
	
	/**
	 * 翻页的中间过程
	 * @param time
	 * @param barrelProperty
	 */
	private void animateMiddle(float time, UIBarrelProperty barrelProperty) {
		if (barrelProperty.mTarget instanceof UICellLayout) {
			UICellLayout cellNode = (UICellLayout) barrelProperty.mTarget;
			int cols = cellNode.getCountX();
			int rows = cellNode.getCountY();
			
			int[] point = new int[2];
			Vector2 anchorPoint = new Vector2();
			Vector3 screenCenter = new Vector3();
			
			float depthRatio = 1.0f;
			// Maps the middle range 0.125 to 0.875 onto 0 to 1, with the sign of the raw mTime
			// choosing the direction. Example: time 0.5 gives rotate 90, or −90 when mTime is
			// negative.
			float newTime = (time - 0.125f) / 0.75f;
			
			float rotate = 180.0f * newTime * Math.signum(barrelProperty.mTime);
			
			if (cols != cellsX || rows != cellsY) {
				if (mVertical) {
					stepAngle = 180.0f / rows;
					
					// 重叠的折叠角和列的数量有关
					foldAngle = -120.0f / cols;
					depth = mPageHeight / 2.0f;
					
				} else {
					stepAngle = 180.0f / cols;
					// 重叠的折叠角和行的数量有关
					foldAngle = -120.0f / rows;
					depth = mPageWidth / 2.0f;
				}
				
				cellsX = cols;
				cellsY = rows;
			}
			
			screenCenter.set(mPageWidth / 2.0f, mPageHeight / 2.0f, -depth);
			
			cellNode.disableTransformVisual3D();
			
			cellNode.translateVisual3D(0.0f, 0.0f, -depth);
			
			if (mVertical) {
				cellNode.rotateYVisual3D(90.0f * barrelProperty.mRatio2);
				rotate = -rotate;
			} else {
				// 翻到后面去
				cellNode.rotateXVisual3D(-90.0f * barrelProperty.mRatio2);
			}
			
			cellNode.translateVisual3D(0.0f, 0.0f, depth);
			
			if (time > 0.5f) {
				cellNode.setZOrder(0);
			} else {
				cellNode.setZOrder(1);
			}
			
			float xCenter = 0;
			float yCenter = 0;
			if (mVertical) {
				xCenter = (rows - 1) / 2.0f;
				yCenter = (cols - 1) / 2.0f;
			} else {
				xCenter = (cols - 1) / 2.0f;
				yCenter = (rows - 1) / 2.0f;
			}
			
			for (int y = cellsY - 1; y >= 0; y--) {
				for (int x = 0; x < cellsX; x++) {
					
					UINode child = cellNode.getChildAt(x, y);
					
					if (null == child) {
						continue;
					}
					
					if (null == child.getFrameProperty()) {
						UIBarrelProperty property = new UIBarrelProperty();
						property.hasChildData = false;
						property.mSnapshotAnchorPoint = child.getAnchorPoint();
						property.mSnapshotOpacity = child.getOpacity();
						property.mSnapshotVisible = child.isVisible();
						property.mSnapshotZ = child.getZ();
						property.mSnapshotZOrder = child.getZOrder();
						
						child.setFrameProperty(property);
					}
					
					cellNode.cellToPoint(x, y, point);
					child.getAnchorPoint(anchorPoint);
					
					float angle = 0.0f;
					float foldAngle_c = 0.0f;
					
					if (mVertical) {// 垂直折叠
						angle = rotate + stepAngle * (xCenter - y) * (depthRatio);
						foldAngle_c = foldAngle * (yCenter - x) * depthRatio;
						
						child.disableTransformVisual3D();
						child.translateVisual3D(0.0f, (mPageHeight / 2.0f - child.getOriginY() - point[1]) * (depthRatio), -depth);
						child.rotateVisual3D(1.0f, 0.0f, 0.0f, angle);
						child.translateVisual3D((mPageWidth / 2.0f - child.getOriginX() - point[0]) * (depthRatio), 0.0f, 0.0f);
						child.rotateVisual3D(0.0f, 1.0f, 0.0f, foldAngle_c);
						child.translateVisual3D(0.0f, 0.0f, depth);
					} else {
						angle = rotate + stepAngle * (x - xCenter) * depthRatio;
						foldAngle_c = foldAngle * (y - yCenter) * depthRatio;
						
						child.disableTransformVisual3D();
						
						child.translateVisual3D((mPageWidth / 2.0f - child.getOriginX() - point[0]) * (depthRatio), 0.0f, -depth);
						child.rotateVisual3D(0.0f, 1.0f, 0.0f, angle);
						child.translateVisual3D(0.0f, (mPageHeight / 2.0f - child.getOriginY() - point[1]) * (depthRatio), 0.0f);
						child.rotateVisual3D(1.0f, 0.0f, 0.0f, foldAngle_c);
						child.translateVisual3D(0.0f, 0.0f, depth);
					}
					
					float tempTime = MathUtils.cosDeg(angle);
					child.setOpacity((2.0f * 0.45f * (1.0f + tempTime) + 0.1f * depthRatio));
					child.setZOrder((int) (100 * (1.0f + tempTime)));
				}
			}
		}
	}
	
	@Override
	public void onTransition(UIBarrelProperty barrelProperty) {
		
		// The target is flagged as having child data, unlike the per-child properties created in
		// the animate methods.
		barrelProperty.hasChildData = true;
		
		float time = barrelProperty.mTime;
		float oldTime = Math.abs(time);
		
		UINode node = barrelProperty.mTarget;
		
		// Unlike the cutoff used by the other transitions, |time| of exactly 1 also counts as
		// off-screen here.
		boolean hasNodeVisible = isShowAllPage() && (time <= -1.0f || time >= 1.0f);
		if (hasNodeVisible) {
			node.setVisible(false);
			return;
		}
		
		super.onTransition(barrelProperty);
		
		// Example: mTime −0.9 becomes 0.9 and takes the rebound; −0.5 becomes 0.5 and takes the
		// middle phase, which reads the sign back from mTime.
		if (oldTime < 0.125f || oldTime > 0.875f) {
			animateEdge(oldTime, barrelProperty);			
		} else {
			animateMiddle(oldTime, barrelProperty);
		}
		
	}
	
}
