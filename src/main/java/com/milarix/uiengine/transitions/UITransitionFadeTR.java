/*
 * Fades the outgoing scene out as a grid of tiles toward the top right. onEnter builds the tile
 * action, passes it through easeActionWithAction (unchanged here), appends a grid stop step and
 * runs the sequence on the outgoing scene; its stop listener ends the transition.
 */
package com.milarix.uiengine.transitions;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.actions.grid.UIGridStopAction;
import com.milarix.uiengine.actions.grid.UIGridTiled3DFadeOutTR;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.nodes.UIScene;

/**
 * 场景切换动画---当前场景的网格瓦片向右上方淡出
 */
public class UITransitionFadeTR extends UITransition implements UITransitionEase {
	
	public UITransitionFadeTR(float duration, UIScene destScene) {
		super(duration, destScene);
	}

	protected UIActionInterval actionWithSize(int x, int y) {
        return UIGridTiled3DFadeOutTR.obtain(mDuration , x, y);
    }

    @Override
    public UIActionInterval easeActionWithAction(UIActionInterval action) {
        return action;
    }
    
	@Override
	public void onEnter() {
		super.onEnter();
		// Columns follow the screen's aspect ratio against 16 rows, and the cast truncates: a
		// 1920x1080 screen gives 1920/1080*16 = 28.4, so 28 columns.
		final int x = (int)((float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight() * 16);
        final int y = 16;
        
        UIActionInterval seq = easeActionWithAction(actionWithSize(x, y));

        final UISequenceAction sequence = UISequenceAction.obtain(seq, UIGridStopAction.obtain());
        sequence.addListener(new UIAction.UIActionAdapter(){
			@Override
			public void onActionStop(UIAction action) {
				// Drops the grid from the scene the sequence ran on before finishing.
				sequence.getOriginalTarget().setGrid(null);
				UITransitionFadeTR.this.finish();
			}
		});

        mOutScene.runAction(sequence);
	}
	
	@Override
	protected void setSceneOrder() {
		mIsInSceneOnTop = false;
	}
}
