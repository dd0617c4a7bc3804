/*
 * Base for a row-of-dots page indicator: it tracks the page count and current page, sizes itself
 * to hold one slot per page, and shows one selected sprite plus a pool of normal sprites as
 * children. Page-control callbacks that change the count rebuild the children through updateLayout
 * and rebuildSprites, while a page change only moves them through layoutSprites. onTexturesReady
 * supplies the two textures and the slot size. Subclasses provide the portrait and landscape
 * layouts, which the constructor and resize choose by the current screen orientation.
 */
package com.milarix.launcherframework.views.indicator;

import android.content.res.Configuration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcher.TextureCallback;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlListener;
import com.milarix.uiengine.widgets.pagectrol.UIPageIndicator;

import java.util.ArrayList;

/**
 * Base implementation for PageIndicators
 */
public abstract class BasePageIndicator extends UIPageIndicator implements TextureCallback,
		UIPageControlListener {
	/**
	 * Set only by onTexturesReady; their pixel sizes are copied into the width and height fields
	 * below.
	 */
	protected Texture normalTexture, selectedTexture;
	protected float selectedWidth, selectedHeight;
	protected float normalWidth, normalHeight;
	/**
	 * Slot size: the larger of the normal and selected dimensions, so either sprite fits any slot.
	 */
	protected float itemWidth, itemHeight;

	/**
	 * Only getOrientationSpacing reads these here; updateLayout and layoutSprites use the spacing
	 * field instead.
	 */
	protected float portraitSpacing;
	protected float landscapeSpacing;

	/**
	 * One pooled sprite per non-current page; the current page always shows selectedSprite
	 * instead.
	 */
	protected final ArrayList<UISprite> sprites = new ArrayList<UISprite>(10);
	protected final UISprite selectedSprite = new UISprite();

	protected int pageCount = 0;
	protected int currentPage = 0;
	/**
	 * Defaults to 4 scaled by screen density, or plain 4 when no graphics context exists yet.
	 */
	protected float spacing = 4 * (Gdx.graphics != null ? Gdx.graphics.getDensity() : 1f);

	protected PageIndicatorCallback callback;

	protected BasePageIndicator(PageIndicatorCallback callback) {
		this.mAnchorPointX = 0.5f;
		this.mAnchorPointY = 0.5f;

		this.callback = callback;

		ignoreAnchorPointForPosition(false);

		// Without a graphics context the initial layout uses a 480x800 fallback size.
		int width = 480;
		int height = 800;
		if (Gdx.graphics != null) {
			width = Gdx.graphics.getWidth();
			height = Gdx.graphics.getHeight();
		}

		// The abstract layout methods run here, inside the base constructor, before subclass field
		// initializers have run.
		applyOrientation(width, height);
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	/**
	 * Portrait selects portraitSpacing; every other value falls back to landscapeSpacing.
	 */
	public float getOrientationSpacing() {
		return ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT ? portraitSpacing : landscapeSpacing;
	}

	@Override
	public void dispose() {
		// Only the texture references are dropped here; the sprites are left to super.dispose.
		normalTexture = null;
		selectedTexture = null;

		super.dispose();
	}

	@Override
	public void initWithPages(int nPageCount, int nPage) {
		this.pageCount = nPageCount;
		this.currentPage = nPage;

		// Rebuilds the sprites for the new count and selection.
		updateLayout();
	}

	@Override
	public void onPageAdded(int index) {
		this.pageCount++;
		updateLayout();
	}

	@Override
	public void onPageRemoved(UINode page, int index) {
		this.pageCount--;

		// Keeps currentPage on a valid slot: removing a page from three while on page 2 leaves
		// pageCount 2 and currentPage 1; removing the only page sets currentPage to -1.
		if (currentPage >= pageCount) {
			currentPage = pageCount - 1;
		}

		updateLayout();
	}

	@Override
	public void onPageAllRemoved() {
		this.pageCount = 0;
		this.currentPage = 0;
		updateLayout();
	}

	@Override
	public void onPageChanged(UIPageControl pc, int page) {

	}

	@Override
	public void onPageSwitch(UIPageControl pc, int index) {

	}

	@Override
	public void onPageChanged(int newPageNo) {
		// Repositions only: the pooled sprites fill the non-current slots in order, so moving the
		// selection shifts which sprite sits in each slot.
		this.currentPage = newPageNo;
		layoutSprites();
	}

	@Override
	public void onPageBeginMoving(UIPageControl pc) {

	}

	@Override
	public void onPageEndMoving(UIPageControl pc) {

	}

	@Override
	public void onPageOffset(UIPageControl pc) {

	}

	protected abstract void layoutPortrait(int width, int height);

	protected abstract void layoutLandscape(int width, int height);

	@Override
	public void onTexturesReady(Texture... textures) {
		// 1. The first texture must be normal texture.
		// 2. The second texture must be indicated texture.
		if (textures != null && textures.length == 2) {
			this.normalTexture = textures[0];
			this.selectedTexture = textures[1];

			// A null texture keeps the previous width and height for that state.
			if (normalTexture != null) {
				normalWidth = normalTexture.getWidth();
				normalHeight = normalTexture.getHeight();
			}

			if (selectedTexture != null) {
				selectedWidth = selectedTexture.getWidth();
				selectedHeight = selectedTexture.getHeight();
			}

			// Prepares pageCount - 1 normal sprites, since the current page uses selectedSprite;
			// pooled ones get the new texture and size, and new ones join the pool but are not
			// attached as children until rebuildSprites runs.
			for (int index = 0; index < pageCount - 1; index++) {
				if (index >= sprites.size()) {
					UISprite sprite = new UISprite();

					sprites.add(sprite);

					sprite.setTexture(normalTexture);
					sprite.setSize(this.normalWidth, normalHeight);
				} else {
					sprites.get(index).setTexture(normalTexture);
					sprites.get(index).setSize(this.normalWidth, normalHeight);
				}
			}

			selectedSprite.setTexture(selectedTexture);

			selectedSprite.setSize(selectedWidth, selectedHeight);

		}

		// Get the max 'width and height' as items' 'width and height'
		itemWidth = Math.max(normalWidth, selectedWidth);
		itemHeight = Math.max(normalHeight, selectedHeight);

	}

	@Override
	public void resize(int width, int height) {
		LauncherUtils.noOp("indicator->resize-begin");

		applyOrientation(width, height);

		LauncherUtils.noOp("indicator->resize-end");
	}

	/**
	 * Portrait and landscape each get their layout; any other value leaves the layout
	 * untouched.
	 */
	private void applyOrientation(int width, int height) {
		// Reads the orientation globally rather than from width and height.
		int o = ScreenOrientation.getScreenOrientation();
		if (o == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait(width, height);
		} else if (o == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape(width, height);
		}
	}

	protected void updateLayout() {
		// A count of zero or less collapses the indicator to zero size before the sprites are
		// rebuilt.
		if (pageCount <= 0) {
			itemWidth = 0;
			itemHeight = 0;
			setSize(0, 0);
		} else {
			itemWidth = Math.max(normalWidth, selectedWidth);
			itemHeight = Math.max(normalHeight, selectedHeight);

			// Total width is one slot per page plus a gap between neighbours: 5 pages with
			// itemWidth 12 and spacing 8 give 5*12 + 4*8 = 92.
			setSize(itemWidth * pageCount + spacing * (pageCount - 1), itemHeight);
		}

		rebuildSprites();
	}

	protected void layoutSprites() {
		UISprite sprite = null;

		// Each slot centre starts at half an item and advances by itemWidth + spacing; subtracting
		// half an item puts slot i's left edge at i*(itemWidth + spacing) and every y at 0, so
		// itemWidth 12 and spacing 8 give 0, 20, 40.
		float x = itemWidth / 2f;
		float y = itemHeight / 2f;

		// i walks slots and j walks the pool, advancing only on non-current slots.
		for (int i = 0, j = 0; i < pageCount; i++) {
			if (currentPage == i) {
				sprite = selectedSprite;
			} else {
				if (j < sprites.size()) {
					sprite = sprites.get(j);
				}

				j++;
			}

			if (sprite != null) {
				sprite.setPosition(x - itemWidth / 2f, y - itemHeight / 2f);
			}

			x += itemWidth + spacing;
		}

	}

	protected void rebuildSprites() {
		// All children are detached first, then reattached in slot order below.
		removeAllChildren();

		UISprite sprite;

		// Starts as every pooled sprite; each sprite reused below is taken out, so what remains is
		// surplus.
		ArrayList<UISprite> removes = new ArrayList<UISprite>(sprites);

		for (int i = 0, j = 0; i < pageCount; i++) {
			if (currentPage == i) {
				sprite = selectedSprite;
			} else {
				if (j < sprites.size()) {
					sprite = sprites.get(j);

					removes.remove(sprite);
				} else {
					// Grows the pool when there are more non-current pages than pooled sprites.
					sprite = new UISprite(normalTexture);

					sprites.add(sprite);
				}

				j++;
			}

			// The tag records the page index of the slot.
			sprite.setTag(i);

			addChild(sprite);
		}

		// Surplus sprites leave the pool, their parent and are disposed, so the pool shrinks to
		// pageCount - 1.
		for (UISprite removing : removes) {
			sprites.remove(removing);
			removing.removeFromParent();
			removing.dispose();
		}
		removes.clear();

		// Positions are set only after the children are reattached for the new count.
		layoutSprites();
	}
}
