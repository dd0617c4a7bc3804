/*
 * Prepares a target for grid drawing without changing the sprite batch's projection: it saves the
 * current matrix and installs an identical copy, records the target's anchor, position and scale
 * in inherited fields, and then resets the target to a centered, unscaled transform.
 */
package com.milarix.uiengine.grid;

import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;

public class UIKeepProjectionGrid extends UIGrid3D{

	public UIKeepProjectionGrid(UINode target, float width,
			float height, int gridNumX, int gridNumY, boolean isTextureFlipped) {
		super(target, width, height, gridNumX, gridNumY, isTextureFlipped);
	}

	public UIKeepProjectionGrid(UINode target, int gridNumX,
			int gridNumY, boolean isTextureFlipped) {
		super(target, gridNumX, gridNumY, isTextureFlipped);
	}
	
	@Override
	protected void updateProjection(UINode target) {
        UISpriteBatch spriteBatch = UIStage.getInstance().getUISpriteBatch();
        
        // mOldProjection keeps the matrix that was in effect, and installing mNewProjection as a
        // copy leaves drawing under that same projection.
        this.mOldProjection.set(spriteBatch.getProjectionMatrix());
        this.mNewProjection.set(this.mOldProjection);
        spriteBatch.setProjectionMatrix(this.mNewProjection);

        // Keep the target's transformation data
        this.mTargetIgnoreAnchorPointForPosition = target.isIgnoreAnchorPointForPosition();
        this.mTargetAnchorPointX = target.getAnchorPointX();
        this.mTargetAnchorPointY = target.getAnchorPointY();
        this.mTargetPositionX = target.getX();
        this.mTargetPositionY = target.getY();
        this.mTargetScaleX = target.getScaleX();
        this.mTargetScaleY = target.getScaleY();

        // Set the target with default transformation data
        target.ignoreAnchorPointForPosition(false);
        target.setAnchorPoint(0.5f, 0.5f);
        // With anchor 0.5, the target's center sits at half the grid's target size, so 200 by 100
        // gives (100, 50).
        target.setPosition((float) (this.mTargetWidth / 2.0), (float) (this.mTargetHeight / 2.0));
        target.setScale(1.f);
	} 


}
