/*
 * Draws one dot sprite per page in a horizontal row, using the selected region for the current
 * page and the normal region for the others. Each page callback updates the page count or the
 * current index. updateSize then recomputes the row's bounds and calls rebuildDots, which throws
 * away every dot and creates fresh ones. A page change only rebuilds, because the count, and so
 * the size, stays the same. Both regions must be set before any callback arrives, since the
 * rebuild reads their sizes.
 */
package com.milarix.uiengine.widgets.pagectrol;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;

import java.util.ArrayList;

/**
 * 点页指示器样式
 */
public final class UIDotPageIndicator extends UIPageIndicator
{
	private final ArrayList<UISprite> sprites = new ArrayList<UISprite>(10);

	private TextureRegion normalDotRegion, selectedDotRegion;

	private int pageCount, currentPage;

	private float dotSpacing;

	protected UIDotPageIndicator()
	{
		super();

		mAnchorPointX = 0.5f;
		mAnchorPointY = 0.5f;

		pageCount = 0;
		currentPage = 0;

		// Spacing scales with screen density as 8 / 2 * density, so a density of 2.0 gives 8 units
		// between dots.
		dotSpacing = 8.0f / 2 * Gdx.graphics.getDensity();
	}

	/**
	 * 设置普通点与选中点图
	 * @param normalRegion 普通点
	 * @param selectedRegion 选中点
	 */
	public UIDotPageIndicator(TextureRegion normalRegion, TextureRegion selectedRegion)
	{
		super();

		mAnchorPointX = 0.5f;
		mAnchorPointY = 0.5f;

		pageCount = 0;
		currentPage = 0;

		dotSpacing = 8.0f / 2 * Gdx.graphics.getDensity();

		normalDotRegion = normalRegion;
		selectedDotRegion = selectedRegion;
	}

	private void updateSize()
	{
		if (pageCount <= 0)
		{
			setSize(0, 0);
		}
		else
		{
			float spriteWidth = Math.max(normalDotRegion.getRegionWidth(), selectedDotRegion.getRegionWidth());
			float spriteHeight = Math.max(normalDotRegion.getRegionHeight(), selectedDotRegion.getRegionHeight());
			// Each slot is as wide as the larger region so that both dot images fit; for 3 pages,
			// 20-wide dots and spacing 8, the width is 20*3 + 8*2 = 76.
			setSize(spriteWidth * pageCount + dotSpacing * (pageCount - 1), spriteHeight);
		}

		rebuildDots();
	}

	private void rebuildDots()
	{
		removeAllChildren();

		for (UISprite sprite : sprites)
		{
			sprite.dispose();
		}

		sprites.clear();

		float spriteWidth = Math.max(normalDotRegion.getRegionWidth(), selectedDotRegion.getRegionWidth());
		float spriteHeight = Math.max(normalDotRegion.getRegionHeight(), selectedDotRegion.getRegionHeight());

		float dx = 0, dy = 0;

		dx += spriteWidth / 2;
		dy += spriteHeight / 2;

		for (int i = 0; i < pageCount; ++i)
		{
			UISprite sprite = null;

			if (currentPage == i)
			{
				sprite = new UISprite(selectedDotRegion);
			}
			else
			{
				sprite = new UISprite(normalDotRegion);
			}
			
			// dx starts at half a slot and the sprite is placed half a slot back, so dot i sits at
			// x = i * (width + spacing); with width 20 and spacing 8 that gives 0, 28 and 56.
			sprite.setPosition(dx - spriteWidth / 2, dy - spriteHeight / 2);
			sprite.setTag(i);
			dx += dotSpacing + spriteWidth;
			addChild(sprite);

			sprites.add(sprite);
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		normalDotRegion = null;
		selectedDotRegion = null;
		sprites.clear();
	}

	public float getDotSpacing()
	{
		return dotSpacing;
	}

	@Override
	public void initWithPages(int pageCount, int currentPageIndex)
	{
		this.pageCount = pageCount;
		this.currentPage = currentPageIndex;
		updateSize();
	}

	@Override
	public void onPageAdded(int index)
	{
		++pageCount;
		updateSize();
	}

	@Override
	public void onPageAllRemoved()
	{
		pageCount = 0;
		currentPage = 0;
		updateSize();
	}

	@Override
	public void onPageChanged(int page)
	{
		currentPage = page;
		rebuildDots();
	}

	@Override
	public void onPageRemoved(UINode node, int index)
	{
		--pageCount;
		updateSize();
	}

	public void setDotSpacing(float space)
	{
		dotSpacing = space;
	}

	public void setDotTextureRegion(TextureRegion normalRegion, TextureRegion selectedRegion)
	{
		normalDotRegion = normalRegion;
		selectedDotRegion = selectedRegion;
	}
}
