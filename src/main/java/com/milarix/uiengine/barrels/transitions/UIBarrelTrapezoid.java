package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Trapezoid: the pages slide and lean back about their middle, so each one shows as a trapezoid.
 */
public final class UIBarrelTrapezoid extends UIBarrel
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

		if (vertical)
		{
			target.setToTranslationVisual3D(pivotX, pivotY + stride * timeRate, 0.0f);
			target.rotateXVisual3D(45.0f * timeRate);
		}
		else
		{
			target.setToTranslationVisual3D(pivotX + stride * timeRate, pivotY, 0.0f);
			target.rotateYVisual3D(-45.0f * timeRate);
		}
		target.translateVisual3D(-pivotX, -pivotY, 0.0f);
	}
}
