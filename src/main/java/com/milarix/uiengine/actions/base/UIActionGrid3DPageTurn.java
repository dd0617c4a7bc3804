package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.grid.UIGrid3DPageTurn;
import com.milarix.uiengine.grid.UIGridBase;

/**
 * A grid 3D action on the page-turn grid, which draws both faces of the turning page.
 */
public class UIActionGrid3DPageTurn extends UIActionGrid3D {
	@Override
	public UIGridBase getGrid() {
		return new UIGrid3DPageTurn(mTarget, mGridNumX, mGridNumY);
	}
}
