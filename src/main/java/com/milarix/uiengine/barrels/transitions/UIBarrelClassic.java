package com.milarix.uiengine.barrels.transitions;

import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.barrels.UIBarrelProperty;

/**
 * Classic page slide: the pages move side by side with the finger.
 */
public final class UIBarrelClassic extends UIBarrel
{
	@Override
	public void onTransition(UIBarrelProperty property)
	{
		// Places the page and moves it by its distance to the middle.
		onClassicTransition(property);
	}
}
