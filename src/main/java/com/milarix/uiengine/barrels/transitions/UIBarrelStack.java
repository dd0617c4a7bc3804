package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Stack: the next page slides in over the current one, which stays put, shrinks a little and fades as it goes under.
 */
public final class UIBarrelStack extends UIBarrel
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
		// Transforms turn about the middle of the page.
		final float pivotX = target.getWidth() * 0.5f - target.getOriginX();
		final float pivotY = target.getHeight() * 0.5f - target.getOriginY();

		if (timeRate > 0)
		{
			if (vertical)
			{
				target.setToTranslationVisual3D(0.0f, stride * timeRate, 0.0f);
			}
			else
			{
				target.setToTranslationVisual3D(stride * timeRate, 0.0f, 0.0f);
			}
			target.setOpacity(1.0f);
		}
		else
		{
			final float scale = 1.0f + 0.2f * Math.max(-1.0f, timeRate);
			target.setToTranslationVisual3D(pivotX, pivotY, 0.0f);
			target.scaleVisual3D(scale, scale, 1.0f);
			target.translateVisual3D(-pivotX, -pivotY, 0.0f);
			target.setOpacity(1.0f + Math.max(-1.0f, timeRate));
		}
	}
}
