package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Page turn: the current page turns over about its left (or lower) edge like the page of a book, showing the next page lying under it.
 */
public final class UIBarrelPageTurn extends UIBarrel
{
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final boolean vertical = this.mVertical;
		final float timeRate = property.mTime;
		final UINode target = property.mTarget;

		if (timeRate < 0)
		{
			// The turning page lies on top and is shown until it stands edge on.
			target.setZOrder(this.mPageCount * 2);
			target.setVisible(timeRate > -0.5f);
			final float edgeX = -target.getOriginX();
			final float edgeY = -target.getOriginY();
			target.setToTranslationVisual3D(edgeX, edgeY, 0.0f);
			if (vertical)
			{
				target.rotateXVisual3D(-180.0f * timeRate);
			}
			else
			{
				target.rotateYVisual3D(180.0f * timeRate);
			}
			target.translateVisual3D(-edgeX, -edgeY, 0.0f);
		}
		else
		{
			// The next page waits in place, darkened until it is uncovered.
			target.disableTransformVisual3D();
			target.setOpacity(1.0f - 0.5f * Math.min(1.0f, timeRate));
		}
	}
}
