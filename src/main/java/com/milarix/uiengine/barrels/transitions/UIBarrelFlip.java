package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Flip: the page turns about its middle axis like a card; the next page turns in from behind. A page is shown while it faces the viewer (less than half a page from the middle).
 */
public final class UIBarrelFlip extends UIBarrel
{
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final boolean vertical = this.mVertical;
		final float timeRate = property.mTime;
		final UINode target = property.mTarget;
		// Transforms turn about the middle of the page.
		final float pivotX = target.getWidth() * 0.5f - target.getOriginX();
		final float pivotY = target.getHeight() * 0.5f - target.getOriginY();

		target.setVisible(Math.abs(timeRate) < 0.5f);
		target.setToTranslationVisual3D(pivotX, pivotY, 0.0f);
		if (vertical)
		{
			target.rotateXVisual3D(180.0f * timeRate);
		}
		else
		{
			target.rotateYVisual3D(-180.0f * timeRate);
		}
		target.translateVisual3D(-pivotX, -pivotY, 0.0f);
	}
}
