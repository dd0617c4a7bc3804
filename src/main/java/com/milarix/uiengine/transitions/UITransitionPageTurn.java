/*
 * Turns a page between two scenes over a grid of 16x12 cells, or 12x16 when the screen is not
 * wider than tall. Forward, the page-turn action runs on the outgoing scene; backwards, the same
 * action is time-reversed and runs on the incoming scene, which stays hidden until the sequence's
 * show step. mBackwards drives both the choice of action and, through setSceneOrder, which scene
 * onRender draws last.
 */
package com.milarix.uiengine.transitions;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.actions.grid.UIGrid3DPageTurnAction;
import com.milarix.uiengine.actions.grid.UIGridStopAction;
import com.milarix.uiengine.actions.instant.UIShowAction;
import com.milarix.uiengine.actions.interval.UIReverseTimeAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.graphics.UISpriteBatch;
import com.milarix.uiengine.nodes.UIScene;

/**
 * 转场效果---翻页 UITransitionPageTurn
 *
 */
public class UITransitionPageTurn extends UITransition {
	protected static final float POLYGON_OFFSET_FACTOR=-20.0f;
	protected static final float POLYGON_OFFSET_UNITS=-20.0f;
	protected boolean mBackwards;
	
	/**
	 * creates a base transition with duration and incoming scene
	 * 创建一个翻页转场,参数包含转场时长和要切换到的场景
	 * 
	 * @param duration			转场时长
	 * @param destScene			要切换到的场景
	 * @param backwards			是否反向翻页
	 * 							true--目标场景以反向翻页的方式翻入(在上层)
	 * 							false--当前场景翻页翻出(在上层)
	 */
	public UITransitionPageTurn(float duration, UIScene destScene, boolean backwards) {
		super();
		// Stores the direction before the base initialiser takes the duration and destination
		// scene.
		initWithDuration(duration, destScene, backwards);
	}
	
	/**
	 * 根据网格大小创建翻页动作,反向时返回时间反转的动作,子类可通过覆盖此函数来定制转场动画
	 * 
	 * @param gridWidth			网格的宽度
	 * @param gridHeight		网格的高度
	 * @return					转场动作
	 */
	protected UIActionInterval actionWithSize(int gridWidth, int gridHeight) {
		UIActionInterval  action = UIGrid3DPageTurnAction.obtain(mDuration, gridWidth, gridHeight);
		 // Backwards wraps the action so it plays from its end back to its start.
		 if(mBackwards) {
			 return UIReverseTimeAction.obtain(action);
		 }
		 
		 return action;
	}
	
	/**
	 * 初始化
	 * 
	 * @param duration			转场时长
	 * @param destScene			要切换到的场景
	 * @param backwards			是否反向翻页
	 * 							true--目标场景以反向翻页的方式翻入(在上层)
	 * 							false--当前场景翻页翻出(在上层)
	 */
	protected boolean initWithDuration(float duration, UIScene destScene, boolean backwards) {
		mBackwards = backwards;
		
		return super.initWithDuration(duration, destScene);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		int gridWidth = 16;
		int gridHeight = 12;
		
		// A square or portrait screen, such as 720x1280, swaps to 12 columns by 16 rows.
		if(Gdx.graphics.getWidth() <= Gdx.graphics.getHeight()) {
			gridWidth = 12;
			gridHeight = 16;
		}
		
        UIActionInterval action = actionWithSize(gridWidth, gridHeight);
        UIGridStopAction stopAction = UIGridStopAction.obtain();

        if (!mBackwards) {
        	final UISequenceAction sequence = UISequenceAction.obtain(action, stopAction);
        	
        	sequence.addListener(new UIAction.UIActionAdapter(){
				@Override
				public void onActionStop(UIAction action) {
					// Clears the grid from the scene the sequence ran on, then ends the
					// transition.
					sequence.getOriginalTarget().setGrid(null);
					UITransitionPageTurn.this.finish();
				}
			});
        	
        	mOutScene.runAction(sequence);
        } else {
        	// Hidden here so the incoming scene is not drawn before the show step that opens the
        	// sequence.
        	mInScene.setVisible(false);
        	
        	final UISequenceAction sequence = UISequenceAction.obtain(UIShowAction.obtain(), action, stopAction);
        	
        	sequence.addListener(new UIAction.UIActionAdapter(){
				@Override
				public void onActionStop(UIAction action) {
					sequence.getOriginalTarget().setGrid(null);
					UITransitionPageTurn.this.finish();
				}
			});
        	
        	mInScene.runAction(sequence);
        }
	}
	
	@Override
    public void onRender(UISpriteBatch batch) {
        // Each visit draws over the previous one, so the scene visited second appears on top.
        if (mIsInSceneOnTop) {
        	mOutScene.visit(batch);
            mInScene.visit(batch);         
        } else {
            mInScene.visit(batch);
            mOutScene.visit(batch);
        }
    }
	
	/**
	 * 根据翻页方向设置场景的上下顺序
	 * 
	 */
	@Override
	protected void setSceneOrder() {
		// Backwards puts the incoming scene on top, since the turn then plays on it.
		mIsInSceneOnTop = mBackwards;
	}
}
