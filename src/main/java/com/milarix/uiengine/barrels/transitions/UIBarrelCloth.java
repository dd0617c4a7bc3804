/*
 * Folds a page like cloth across a dense 3D vertex grid and adds a clone of a shared nine-patch
 * sprite to each page. onInitTransition must run before onTransition, which clones the shared
 * sprite. onInitTransition and onDeinitTransition count the instances using the sprite, so the
 * sprite and texture are disposed once that count reaches 0. Each frame a fold angle sweeps across
 * the grid, pivoting vertices about the page's centre line, while the whole page is pushed back by
 * a depth that ramps in and out near the ends of the range.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.graphics.UICullingType;
import com.milarix.uiengine.grid.UIGrid3D;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.common.UICellProtocol;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;

public class UIBarrelCloth extends UIBarrel {

	/**
	 * These static sizes are rewritten on every onTransition call (100 by 20 vertical, 20 by 100
	 * horizontal), so each instance sets them before reading them.
	 */
	private static int cols = 20;
	
	private static int rows = 100;
	
	/**
	 * The sprite and texture are shared by all instances. onDeinitTransition disposes both once no
	 * instance still uses them, and onInitTransition recreates them.
	 */
	private static UINineSprite clothSprite = null;
	
	private static Texture clothTexture = null;
	private static int clothUsers = 0;
	private boolean usesCloth = false;
	
	/**
	 * Fixed at class load from the initial rows of 100, so it stays 1.35 degrees in both modes;
	 * the folding index (j horizontally, i vertically) runs 0 to 100, spreading 135 degrees across
	 * the page.
	 */
	private static final float angleStep = 135.0f / rows;
	
	@Override
	public UICullingType getCullingType() {
		return UICullingType.CULLING_TYPE_BACK;
	}

	@Override
	public void onDeinitTransition() {
		// Only an instance that counted itself in onInitTransition decrements, so repeated deinit
		// calls leave other users counted.
		if (usesCloth) {
			usesCloth = false;
			clothUsers--;
		}
		if (clothUsers == 0) {
			if (clothSprite != null) {
				clothSprite.dispose();
				clothSprite = null;
			}
			if (clothTexture != null) {
				clothTexture.dispose();
				clothTexture = null;
			}
		}
		super.onDeinitTransition();
	}
	
	@Override
	public void onInitTransition(boolean vertical, final float pageWidth, final float pageHeight, final float centerPageWidth,
			final int numPages, final float spaceBetweenPages, UICellProtocol protocol) {
		super.onInitTransition(vertical, pageWidth, pageHeight, centerPageWidth, numPages, spaceBetweenPages, protocol);

		if (!usesCloth) {
			usesCloth = true;
			clothUsers++;
		}

		// An existing texture is kept, and a new sprite is built on it when the old sprite is
		// missing or disposed.
		if (clothSprite == null || clothSprite.isDisposed()) {

			if (clothTexture == null) {
				clothTexture = new Texture(Gdx.files.internal("lqengineres/pic/cloth_bg_scene.png"));
			}

			clothSprite = new UINineSprite(clothTexture, 25, 25, 25, 25);
			clothSprite.setTag(UIPageControl.BARREL_EXTRA_NODE_TAG);
		}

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

		// The tag check gives each page a single clone, sized to the page and centred on it.
		if (node.getChildByTag(UIPageControl.BARREL_EXTRA_NODE_TAG) == null) {
			UINineSprite nineSprite = (UINineSprite) clothSprite.clone();
			nineSprite.setSize(node.getSize());
			nineSprite.setPosition(node.getWidth() / 2, node.getHeight() / 2);
			node.addChild(nineSprite, -1);
		}

		if (mVertical) {
			cols = 100;
			rows = 20;
		} else {
			cols = 20;
			rows = 100;
		}

		UIGrid3D grid = null;
		// The grid is reused only when its size matches the current orientation; otherwise a new
		// active grid replaces it.
		if ((node.getGrid() != null) && (node.getGrid().getGridNumX() == cols) && (node.getGrid().getGridNumY() == rows)) {
			grid = (UIGrid3D) node.getGrid();
		} else {
			grid = new UIGrid3D(node, cols, rows);
			grid.setActive(true);

			node.setGrid(grid);
		}

		final Vector3 vertex = new Vector3();

		final float halfWidth = mPageWidth / 2f;

		final float halfHeight = mPageHeight / 2f;

		final float angleBasic = time * 315f;

		// Example with a 400-wide page: destZ is 60, scaled to 30 at time 0.05 or ±0.95 and to 0
		// at time 0 or ±1.
		float destZ = mPageWidth * 0.15f;

		final float time2 = 0.1f;
		if (time >= 0.0f && time <= time2) {
			destZ *= time / time2;
		} else if (time < -0.9f) {
			destZ *= (1.0f + time) / time2;
		} else if (time >= 0.9f) {
			destZ *= (1.0f - time) / time2;
		} else if (time < 0.0f && time > -time2) {
			destZ *= oldTime / time2;
		}

		if (time > 0.0f) {
			float y;
			float x;
			float angle;
			for (int j = 0; j < rows + 1; j++) {
				for (int i = 0; i < cols + 1; i++) {
					if (mVertical) {
						// Example, horizontal at time 0.2: angleBasic is 63, so row 0 folds 63
						// degrees and rows 47 and up stay flat, only moved back by destZ. At time
						// 0.6 row 0 would reach 189 and is clamped to 180.
						angle = angleBasic - angleStep * i;
					} else {
						angle = angleBasic - angleStep * j;
					}

					grid.getOriginalVertex(i, j, vertex);

					if (angle > 180.0f) {
						angle = 180.0f;
					}

					if (angle > 0.0f) {
						if (mVertical) {
							// The offset from the centre line is scaled by MathUtils.cosDeg(angle) and
							// z comes from MathUtils.sinDeg(angle), so each vertex pivots about the
							// centre line.
							y = vertex.y - halfHeight;
							vertex.y = halfHeight + MathUtils.cosDeg(angle) * y;
							vertex.z = -y * MathUtils.sinDeg(angle) - destZ;
						} else {
							x = vertex.x - halfWidth;
							vertex.x = halfWidth + MathUtils.cosDeg(angle) * x;
							vertex.z = -x * MathUtils.sinDeg(angle) - destZ;
						}
					} else {
						vertex.z -= destZ;
					}

					grid.setVertex(i, j, vertex);
				}
			}
		} else {
			float x;
			float y;
			float angle;

			for (int j = 0; j < rows + 1; j++) {
				for (int i = 0; i < cols + 1; i++) {

					if (mVertical) {
						// Negative time sweeps from the other end. Example at −0.5: index 100 gets
						// −157.5 degrees and index 0 gets 135 − 157.5 = −22.5, so every row or
						// column folds.
						angle = angleStep * (cols - i) + angleBasic;
					} else {
						angle = angleStep * (rows - j) + angleBasic;
					}

					grid.getOriginalVertex(i, j, vertex);

					if (angle < -180.0f) {
						angle = -180.0f;
					}

					if (angle < 0.0f) {
						if (mVertical) {
							y = vertex.y - halfHeight;
							vertex.y = halfHeight + MathUtils.cosDeg(angle) * y;
							vertex.z = -y * MathUtils.sinDeg(angle) - destZ;
						} else {
							x = vertex.x - halfWidth;
							vertex.x = halfWidth + MathUtils.cosDeg(angle) * x;
							vertex.z = -x * MathUtils.sinDeg(angle) - destZ;
						}
					} else {
						vertex.z -= destZ;
					}

					grid.setVertex(i, j, vertex);
				}
			}
		}
	}
}
