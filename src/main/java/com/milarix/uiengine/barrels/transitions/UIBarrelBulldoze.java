package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Bulldoze: the next page slides in and pushes the current page together against the edge it leaves by.
 */
public final class UIBarrelBulldoze extends UIBarrel
{
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final boolean vertical = this.mVertical;
		final float timeRate = property.mTime;
		final float pageExtent = vertical ? this.mPageHeight : this.mPageWidth;
		final float stride = pageExtent + this.mPageSpacing;
		final UINode target = property.mTarget;

		if (timeRate >= 0)
		{
			if (vertical)
			{
				target.setToTranslationVisual3D(0.0f, stride * timeRate, 0.0f);
			}
			else
			{
				target.setToTranslationVisual3D(stride * timeRate, 0.0f, 0.0f);
			}
		}
		else
		{
			// Squeezed towards its lower (left or bottom) edge.
			final float scale = Math.max(0.0f, 1.0f + timeRate);
			final float edgeX = -target.getOriginX();
			final float edgeY = -target.getOriginY();
			target.setToTranslationVisual3D(edgeX, edgeY, 0.0f);
			if (vertical)
			{
				target.scaleVisual3D(1.0f, scale, 1.0f);
			}
			else
			{
				target.scaleVisual3D(scale, 1.0f, 1.0f);
			}
			target.translateVisual3D(-edgeX, -edgeY, 0.0f);
		}
	}
}
