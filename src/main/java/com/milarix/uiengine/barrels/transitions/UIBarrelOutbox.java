/*
 * Slides each page timeRate strides along the scroll axis and pushes it back in depth in
 * proportion to its distance from the middle.
 */
package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Out of the box: the page slides away and sinks back into the screen.
 */
public final class UIBarrelOutbox extends UIBarrel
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

		// One page away the depth is a full page extent, e.g. -480 at t = ±1 for a width of 480;
		// at t = 0 it is zero.
		final float depth = -pageExtent * Math.abs(timeRate);
		if (vertical)
		{
			target.setToTranslationVisual3D(0.0f, stride * timeRate, depth);
		}
		else
		{
			target.setToTranslationVisual3D(stride * timeRate, 0.0f, depth);
		}
	}
}
