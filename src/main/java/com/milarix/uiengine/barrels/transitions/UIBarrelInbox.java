package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Inside a box: the pages are the walls of a box seen from inside; the box turns so the next wall comes to the front.
 */
public final class UIBarrelInbox extends UIBarrel
{
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final boolean vertical = this.mVertical;
		final float timeRate = property.mTime;
		final float pageExtent = vertical ? this.mPageHeight : this.mPageWidth;
		final UINode target = property.mTarget;
		// Transforms turn about the middle of the page.
		final float pivotX = target.getWidth() * 0.5f - target.getOriginX();
		final float pivotY = target.getHeight() * 0.5f - target.getOriginY();

		final float half = pageExtent * 0.5f;
		target.setToTranslationVisual3D(pivotX, pivotY, half);
		if (vertical)
		{
			target.rotateXVisual3D(90.0f * timeRate);
		}
		else
		{
			target.rotateYVisual3D(-90.0f * timeRate);
		}
		target.translateVisual3D(-pivotX, -pivotY, -half);
	}
}
