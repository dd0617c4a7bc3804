package com.milarix.uiengine.actions.base;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.grid.UIGrid3D;
import com.milarix.uiengine.grid.UIGridBase;

/**
 * This is the base action which supports for grid with 3d effect.<br>
 * It gives access to the vertices of the target's UIGrid3D.
 * 
 */
public class UIActionGrid3D extends UIActionGrid {
	// Shared vertex position buffer
	protected static final Vector3 sVertexPosition = new Vector3();
	
	@Override
	public UIGridBase getGrid() {
		// Each call builds a new UIGrid3D sized by the grid counts.
		return new UIGrid3D(mTarget, mGridNumX, mGridNumY);
	}

	/**
	 * These accessors need a started target whose grid is a UIGrid3D. Any other grid type throws
	 * ClassCastException.
	 */
	public void getOriginalVertex(int x, int y, Vector3 pos) {
		((UIGrid3D)(mTarget.getGrid())).getOriginalVertex(x, y, pos);
	}
	
	public void getVertex(int x, int y, Vector3 pos) {
		((UIGrid3D)mTarget.getGrid()).getVertex(x, y, pos);
	}
	
	public void setVertex(int x, int y, float offsetX, float offsetY, float offsetZ) {
		((UIGrid3D)mTarget.getGrid()).setVertex(x, y, offsetX, offsetY, offsetZ);
	}
	
	public void setVertex(int x, int y, Vector3 pos) {
		((UIGrid3D)mTarget.getGrid()).setVertex(x, y, pos);
	}
}
