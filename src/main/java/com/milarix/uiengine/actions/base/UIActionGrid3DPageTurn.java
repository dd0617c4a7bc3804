package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.grid.UIGrid3DPageTurn;
import com.milarix.uiengine.grid.UIGridBase;

/**
 * A 3D grid action whose grid is a {@link UIGrid3DPageTurn}, drawn with culling and depth test
 * so that the back of a turning page shows.
 */
public class UIActionGrid3DPageTurn extends UIActionGrid3D {

	@Override
	public UIGridBase getGrid() {
		return new UIGrid3DPageTurn(mTarget, mGridNumX, mGridNumY);
	}
}
