/*
 * Slides each page timeRate strides along the scroll axis, drops it on the cross axis by a
 * parabola in timeRate and tilts it 20 degrees per page; the pivot shifts around the rotation make
 * it turn about the page centre.
 */
package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Curve: the pages travel along an arc that dips below the middle and lean with it.
 */
public final class UIBarrelCurve extends UIBarrel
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

		// Grows with t squared, so pages on both sides dip the same way; at t = ±1 it is 30% of
		// the cross-axis size, e.g. -120 for 400.
		final float dip = -(vertical ? target.getWidth() : target.getHeight()) * 0.3f * timeRate * timeRate;
		if (vertical)
		{
			target.setToTranslationVisual3D(pivotX + dip, pivotY + stride * timeRate, 0.0f);
			target.rotateZVisual3D(20.0f * timeRate);
		}
		else
		{
			target.setToTranslationVisual3D(pivotX + stride * timeRate, pivotY + dip, 0.0f);
			target.rotateZVisual3D(-20.0f * timeRate);
		}
		target.translateVisual3D(-pivotX, -pivotY, 0.0f);
	}
}
