/*
 * Holds the pages of the parent UIPageControl, which the casts require the parent node to be. Only
 * the current page is visited unless the control is moving. Drawing is wrapped in the face-culling
 * mode that the control's current transition asks for.
 */
package com.milarix.uiengine.widgets.pagectrol;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.graphics.UICullingType;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;

/**
 * 页的容器。<br>
 * 在{@link UIPageControl}里，所有的页都会添加到这个容器中，而非直接添加到{@link UIPageControl}里。
 */
public class UIPageContainer extends UIView
{
	public UIPageContainer()
	{
		setSize(0, 0);
	}

	@Override
	protected UIView hitSelf(float worldX, float worldY, boolean touchDown)
	{
		return this;
	}

	@Override
	public boolean isChildVisitable(UINode child)
	{
		UIPageControl pageCtrol = (UIPageControl)getParentNode();

		// While the control is moving, every page is visited so that pages next to the current one
		// can be drawn during the transition.
		if (pageCtrol.isMoving())
		{
			return true;
		}

		int index = pageCtrol.indexOfPage(child);
		int currentPageIndex = pageCtrol.getCurrentPage();

		return index == currentPageIndex;
	}

	@Override
	public void visit(UISpriteBatch spriteBatch)
	{
		if (!isVisible())
			return;

		UIPageControl parent = (UIPageControl)getParentNode();
		UIBarrel barrel = parent.getTransition();
		UICullingType effectType = barrel != null ? barrel.getCullingType() : UICullingType.CULLING_TYPE_NONE;

		// 非禁用状态，启用剔除
		if (effectType != UICullingType.CULLING_TYPE_NONE)
		{
			// Flushing before changing the GL culling state keeps sprites batched earlier from
			// being drawn with this culling. The flush after drawing does the same for the pages
			// before culling is switched off.
			spriteBatch.flush();
			Gdx.gl20.glEnable(GL20.GL_CULL_FACE);

			if (effectType == UICullingType.CULLING_TYPE_BACK)
			{
				Gdx.gl20.glCullFace(GL20.GL_BACK);
			}
			else if (effectType == UICullingType.CULLING_TYPE_FRONT)
			{
				Gdx.gl20.glCullFace(GL20.GL_FRONT);
			}
			else
			{
				Gdx.gl20.glCullFace(GL20.GL_FRONT_AND_BACK);
			}
		}

		super.visit(spriteBatch);

		// 非禁用状态，禁用剔除
		if (effectType != UICullingType.CULLING_TYPE_NONE)
		{
			spriteBatch.flush();
			Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
		}
	}
}
