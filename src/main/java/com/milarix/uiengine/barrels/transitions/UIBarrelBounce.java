/*
 * Moves each page along the scroll axis by timeRate strides (page extent plus spacing) and lifts
 * it on the cross axis by a hop that peaks halfway between two places.
 */
package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.math.MathUtils;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Bounce: the pages slide and hop up on the way, highest halfway between two places.
 */
public final class UIBarrelBounce extends UIBarrel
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

		// The hop is 15% of the cross-axis size times |sin(pi·t)|: zero at t = 0 and ±1, full at t
		// = ±0.5, e.g. 60 for a height of 400.
		final float hop = (vertical ? target.getWidth() : target.getHeight()) * 0.15f
				* Math.abs(MathUtils.sin(MathUtils.PI * timeRate));
		if (vertical)
		{
			target.setToTranslationVisual3D(hop, stride * timeRate, 0.0f);
		}
		else
		{
			target.setToTranslationVisual3D(stride * timeRate, hop, 0.0f);
		}
	}
}
