package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Fan: the pages fan out about a point below the middle of their lower edge, like the blades of a hand fan.
 */
public final class UIBarrelFan extends UIBarrel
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

		// The pivot lies one page height below the lower edge.
		final float baseY = -target.getOriginY() - target.getHeight();
		if (vertical)
		{
			final float baseX = -target.getOriginX() - target.getWidth();
			target.setToTranslationVisual3D(baseX, pivotY, 0.0f);
			target.rotateZVisual3D(45.0f * timeRate);
			target.translateVisual3D(-baseX, -pivotY, 0.0f);
		}
		else
		{
			target.setToTranslationVisual3D(pivotX, baseY, 0.0f);
			target.rotateZVisual3D(-45.0f * timeRate);
			target.translateVisual3D(-pivotX, -baseY, 0.0f);
		}
	}
}
