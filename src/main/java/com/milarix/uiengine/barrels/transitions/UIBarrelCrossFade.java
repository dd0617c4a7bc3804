package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;
import com.milarix.uiengine.nodes.UINode;

/**
 * Cross fade: the pages stay in place; the current one fades out while the next fades in.
 */
public final class UIBarrelCrossFade extends UIBarrel
{
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		super.onTransition(property);

		final float timeRate = property.mTime;
		final UINode target = property.mTarget;

		target.setOpacity(1.0f - Math.min(1.0f, Math.abs(timeRate)));
	}
}
