package com.milarix.uiengine.barrels.transitions;

import com.badlogic.gdx.math.MathUtils;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Binary star: the current and the next page circle each other about the middle, the one behind smaller and further away.
 */
public final class UIBarrelBinaryStar extends UIBarrel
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

		final float angle = 180.0f * timeRate;
		final float along = MathUtils.sinDeg(angle) * stride * 0.5f;
		final float depth = -(1.0f - MathUtils.cosDeg(angle)) * pageExtent * 0.5f;
		// The page in front is drawn last.
		target.setZOrder(MathUtils.cosDeg(angle) >= 0 ? this.mPageCount * 2 : 0);
		if (vertical)
		{
			target.setToTranslationVisual3D(0.0f, along, depth);
		}
		else
		{
			target.setToTranslationVisual3D(along, 0.0f, depth);
		}
	}
}
