/*
 * Moves each page by timeRate strides along the scroll axis and by half its cross-axis size times
 * timeRate the opposite way, then fades it with its distance from the middle.
 */
package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Cross: the pages slide past each other on crossing diagonals and fade as they leave the middle.
 */
public final class UIBarrelCross extends UIBarrel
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

		final float cross = (vertical ? target.getWidth() : target.getHeight()) * 0.5f * timeRate;
		if (vertical)
		{
			target.setToTranslationVisual3D(-cross, stride * timeRate, 0.0f);
		}
		else
		{
			target.setToTranslationVisual3D(stride * timeRate, -cross, 0.0f);
		}
		// Opacity is 1 at t = 0 and 0.5 at t = ±0.5, and stays 0 from one page away onward.
		target.setOpacity(1.0f - Math.min(1.0f, Math.abs(timeRate)));
	}
}
