/*
 * Animates the pages of a cell layout as a cylinder, turning each cell about a depth-offset axis
 * and fanning the cells by an equal angle step about the middle column or row. onTransition hides
 * a page at or beyond ±1 when all pages are shown. Otherwise it runs the base transition and
 * passes the absolute time to applyEdgeTransition below 0.125 or above 0.875, and to
 * applyMidTransition in between. Both helpers share zOffset, angleStep and the cached counts, and
 * either may refresh them. Each child is snapshotted once, and the cosine of its final rotation
 * sets its opacity and draw order.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

/**
 * This transition is cylinder-like actually.
 */
public class UIBarrelCylinder extends UIBarrel {
	/**
	 * Depth moved out before each rotation and back after it: half the page width, or half the
	 * page height when vertical.
	 */
	private float zOffset = 0f;
	/**
	 * Degrees between neighbouring columns, or rows when vertical: 180 over their count, so 4
	 * columns give 45.
	 */
	private float angleStep;
	
	/**
	 * Counts that angleStep and zOffset were last computed for; both start at 0, so any layout
	 * whose counts differ from 0 by 0 triggers the computation.
	 */
	private int cachedCountX;
	private int cachedCountY;
	
	/**
	 * Covers the first and last eighth, with time already absolute. Early on the cells spread from
	 * flat to the full fan; late, a 180 degree base turn is added.
	 */
	private void applyEdgeTransition(float time, UIBarrelProperty property) {
		if(!(property.mTarget instanceof UICellLayout)) {
			return;
		}
		
		UICellLayout cellLayout = (UICellLayout)property.mTarget;
		
		int numx = cellLayout.getCountX();
		int numy = cellLayout.getCountY();
		// c scales the pull toward the page centre, and early on it is also the fan factor: time
		// 0.0625 gives 0.5.
		float c = 8 * time;
		float angle;
		float direct;
		int[] t = new int[2];
		Vector2 p = new Vector2();
		Vector3 position = new Vector3();
		
		// Step and depth are recomputed whenever the column or row count differs from the cached
		// one, so the cached values and loop bounds always match this layout.
		if(numx != cachedCountX || numy != cachedCountY) {
			if(mVertical) {
				angleStep = 180f / numy;
				zOffset = mPageHeight / 2;
			} else {
				angleStep = 180f / numx;
				zOffset = mPageWidth / 2;
			}
			
			cachedCountX = numx;
			cachedCountY = numy;
		} 
		position.set(mPageWidth / 2, mPageHeight / 2, -zOffset);
			if(time <= 0.125f) {
				direct = 0f;
				angle = c;
			} else {
				direct = -180f;
				// For time 0.9, c is 7.2, so angle is 1 + 7 - 7.2 = 0.8 and c becomes 2 - 0.8 =
				// 1.2.
				angle = (float) (1 + Math.floor(c) - c);
				c = 2 - angle;
			}
			
			// The layout is reset, then turned by 90 degrees times mRatio2 between depth moves of
			// -zOffset and +zOffset, about Y when vertical and about X otherwise.
			cellLayout.disableTransformVisual3D();
			cellLayout.translateVisual3D(0.0f, 0.0f, -zOffset);
			
			if(mVertical) {
				cellLayout.rotateYVisual3D(90 * property.mRatio2);
				if(time > 0.125f) {
					// Vertical layouts use +180 instead of -180 in the last eighth.
					direct = 180f;
				}
			} else {
				cellLayout.rotateXVisual3D(-90 * property.mRatio2);
			}
			cellLayout.translateVisual3D(0.0f, 0.0f, zOffset);

			if(time > 0.5f) {
				cellLayout.setZOrder(0);
			} else {
				cellLayout.setZOrder(1);
			}
			
			// Loops use the cached counts, which match this layout's. Cells with no child are
			// skipped.
			for(int y = cachedCountY - 1; y >= 0; --y) {
				for(int x = 0; x < cachedCountX; ++x) {
					UINode realChild = cellLayout.getChildAt(x, y);		
					
					if(null != realChild) {
						// The snapshot is taken only while the child has no frame property, so
						// later frames keep the state it had before the transition.
						if(null == realChild.getFrameProperty()) {
							final UIBarrelProperty backup = new UIBarrelProperty();
							backup.hasChildData = false;
							backup.mSnapshotAnchorPoint = realChild.getAnchorPoint();
							backup.mSnapshotOpacity = realChild.getOpacity();
							backup.mSnapshotVisible = realChild.isVisible();
							backup.mSnapshotZ = realChild.getZ();
							backup.mSnapshotZOrder = realChild.getZOrder();
							
							realChild.setFrameProperty(backup);
						}
						
						// We use cell's information, but actually operate the real one.
						cellLayout.cellToPoint(x, y, t);
						realChild.getAnchorPoint(p);
						float rotate;
						if(mVertical) {
							// Rows spread about the middle: with 3 rows and a 60 degree step, row
							// 0 gets +60, row 1 gets 0 and row 2 gets -60, each times angle.
							float cumulateRotate = (float) ((numy - 1) / 2.0 - y)* angleStep*angle;
							rotate = direct+cumulateRotate;
							realChild.setToTranslationVisual3D(0f, (mPageHeight / 2 - realChild.getOriginY() - t[1])*c, -zOffset);
							realChild.rotateVisual3D(1.0f, 0.0f, 0.0f, rotate);
							realChild.translateVisual3D(0.0f, 0.0f, zOffset);
						} else {
							// Columns fan left to right: with 4 columns and a 45 degree step,
							// column 0 gets -67.5 and column 3 gets +67.5, each times angle.
							float cumulateRotate = (float) ((x - (numx - 1) / 2.0)) * angleStep*angle;
							rotate  = direct+cumulateRotate;
							realChild.setToTranslationVisual3D((mPageWidth / 2 - realChild.getOriginX() - t[0])*c, 0f, -zOffset);
							realChild.rotateVisual3D(0.0f, 1.0f, 0.0f, rotate);
							realChild.translateVisual3D(0.0f, 0.0f, zOffset);
						}
						// At 90 degrees the cosine is 0, giving opacity 0.9 + 0.1 times angle; at
						// 180 degrees only 0.1 times angle is left.
						float deltaAlpha = MathUtils.cosDeg(rotate);
						float alpha = ((1 + deltaAlpha)*0.9f + 0.1f*angle);
						realChild.setOpacity(alpha);
						// Front-facing children draw on top: rotation 0 gives z order 200, 90
						// gives 100 and 180 gives 0.
						realChild.setZOrder((int)((deltaAlpha+1)*100));
					}
				}
			}
	}
	
	/**
	 * Covers time 0.125 to 0.875: the cells stay fully fanned and pulled in while the whole set
	 * turns from 0 to 180 degrees.
	 */
	private void applyMidTransition(float time, UIBarrelProperty property) {
		if(!(property.mTarget instanceof UICellLayout)) {
			return;
		}
		
		UICellLayout cellLayout = (UICellLayout)property.mTarget;
	
		int numx = cellLayout.getCountX();
		int numy = cellLayout.getCountY();
		float c;
		int[] t = new int[2];
		Vector2 p = new Vector2();
		Vector3 position = new Vector3();
		
		// Maps the middle three quarters to 0 to 180 degrees: time 0.5 gives 0.375 / 0.75 * 180 =
		// 90.
		float r = (time - 0.125f) / 0.75f * 180.0f;
		float direct;
		// The sign comes from the signed property time, so pages on either side turn in opposite
		// directions.
		direct = r * Math.signum(property.mTime);
		// With c fixed at 1, fan and pull match applyEdgeTransition at time 0.125, where c and
		// angle are both 1.
		c = 1.0f;
		if(numx != cachedCountX || numy != cachedCountY) {
			if(mVertical) {
				angleStep = 180f / numy;
				zOffset = mPageHeight / 2;
			} else {
				angleStep = 180f / numx;
				zOffset = mPageWidth / 2;
			}
			
			cachedCountX = numx;
			cachedCountY = numy;
		} 
		
		position.set(mPageWidth / 2, mPageHeight / 2, -zOffset);
			cellLayout.disableTransformVisual3D();
			cellLayout.translateVisual3D(0.0f, 0.0f, -zOffset);
			
			if(mVertical) {
				cellLayout.rotateYVisual3D(90.0f * property.mRatio2);
				direct = -direct;
			} else {
				cellLayout.rotateXVisual3D(-90.0f * property.mRatio2);
			}
			cellLayout.translateVisual3D(0.0f, 0.0f, zOffset);

			if(time > 0.5f) {
				cellLayout.setZOrder(0);
			} else {
				cellLayout.setZOrder(1);
			}
			
			for(int y = cachedCountY - 1; y >= 0; --y) {
				for(int x = 0; x < cachedCountX; ++x) {
					UINode realChild = cellLayout.getChildAt(x, y);
					
					if(null != realChild) {
						if(null == realChild.getFrameProperty()) {
							final UIBarrelProperty backup = new UIBarrelProperty();
							backup.hasChildData = false;
							backup.mSnapshotAnchorPoint = realChild.getAnchorPoint();
							backup.mSnapshotOpacity = realChild.getOpacity();
							backup.mSnapshotVisible = realChild.isVisible();
							backup.mSnapshotZ = realChild.getZ();
							backup.mSnapshotZOrder = realChild.getZOrder();
							
							realChild.setFrameProperty(backup);
						}
						
						// We use cell's information, but actually operate the real one.
						cellLayout.cellToPoint(x, y, t);
						realChild.getAnchorPoint(p);
						float rotate;
						if(mVertical) {
							float cumulateRotate = (float) ((numy - 1) / 2.0 - y)* angleStep*c;
							rotate = direct+cumulateRotate;
							realChild.setToTranslationVisual3D(0f, (mPageHeight / 2 - realChild.getOriginY() - t[1])*c, -zOffset);
							realChild.rotateVisual3D(1.0f, 0.0f, 0.0f, rotate);
							realChild.translateVisual3D(0.0f, 0.0f, zOffset);
						} else {
							float cumulateRotate = (float) ((x - (numx - 1) / 2.0)) * angleStep*c;
							rotate  = direct+cumulateRotate;
							realChild.setToTranslationVisual3D((mPageWidth / 2 - realChild.getOriginX() - t[0])*c, 0f, -zOffset);
							realChild.rotateVisual3D(0.0f, 1.0f, 0.0f, rotate);
							realChild.translateVisual3D(0.0f, 0.0f, zOffset);
						}
						float deltaAlpha = MathUtils.cosDeg(rotate);
						float alpha = ((1 + deltaAlpha)*0.9f + 0.1f*c);
						realChild.setOpacity(alpha);
						realChild.setZOrder((int)((deltaAlpha+1)*100));
					}
				}
			}
	}
	
	@Override
	public void onTransition(UIBarrelProperty property) {
		property.hasChildData = true;

		float time = property.mTime;
		float delta = Math.abs(time);
		UINode realChild = property.mTarget;
		if((isShowAllPage() && (time <= -1.0f || time >= 1.0f))) {
			realChild.setVisible(false);
			return;
		} else {
			Gdx.app.log("jdoe", "t = " + time, new Throwable());
		}
		
		super.onTransition(property);

		// Works on the absolute time, so 0.1 and -0.1 take the edge path and 0.5 takes the mid
		// path.
		if((delta < 0.125f) || (delta > 0.875f)) {
			applyEdgeTransition(delta, property);
		} else {
			applyMidTransition(delta, property);
		}
		
	}
}
