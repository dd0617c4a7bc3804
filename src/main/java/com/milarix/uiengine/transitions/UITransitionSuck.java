package com.milarix.uiengine.transitions;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.actions.grid.UIGrid3DSuckAction;
import com.milarix.uiengine.actions.grid.UIGridStopAction;
import com.milarix.uiengine.actions.instant.UIShowAction;
import com.milarix.uiengine.actions.interval.UIReverseTimeAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.nodes.UIScene;

/**
 * 吸入或吸出效果
 *
 */
public class UITransitionSuck extends UITransition {
	protected boolean mBackwards;    // 是否反向播放(吸出)
	protected float mSuckToX;     // 吸入点X坐标
	protected float mSuckToY;     // 吸入点Y坐标
	
	/**
	 * creates a base transition with duration and incoming scene 创建一个吸入转场,参数包含转场时长和要切换到的场景
	 * 
	 * @param duration		转场时长
	 * @param destScene		要切换到的场景
	 * @param backwards    是否反向   false: 当前场景被吸入    true: 目标场景反向吸出(在上层)
	 * @param suckToX     吸入点x坐标
	 * @param suckToY     吸入点y坐标
	 */
	public UITransitionSuck(float duration, UIScene destScene, boolean backwards, 
			float suckToX, float suckToY) {
		initWithDuration(duration, destScene, backwards, suckToX, suckToY);
	}
	
	/**
	 * 根据网格大小创建吸入动作,反向时返回时间反转的动作
	 * 
	 * @param x		网格宽
	 * @param y		网格高
	 * @return		转场动作
	 */
	protected UIActionInterval actionWithSize(int x, int y) {
		// The same suck point is used in both directions. Backwards only reverses time, so the
		// scene comes out of that point.
		UIActionInterval action = UIGrid3DSuckAction.obtain(mDuration, x, y, mSuckToX, mSuckToY);
		
		if (mBackwards) {
			UIActionInterval reverse = UIReverseTimeAction.obtain(action);
			
			return reverse;
		}
		
		return action;
	}
	
	/**
	 * 初始化
	 * 
	 * @param duration		转场时长
	 * @param destScene		要切换到的场景
	 * @param backwards		是否反向   false: 当前场景被吸入    true: 目标场景反向吸出(在上层)
	 * @param suckToX		吸入点x坐标
	 * @param suckToY		吸入点y坐标
	 */
	protected boolean initWithDuration(float duration, UIScene destScene, boolean backwards, 
			float suckToX, float suckToY) {
		// All three fields are set before super.initWithDuration, and actionWithSize reads the
		// suck point when onEnter builds the action.
		mBackwards = backwards;
		mSuckToX = suckToX;
		mSuckToY = suckToY;
		
		return super.initWithDuration(duration, destScene);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		int gridWidth = 16;
		int gridHeight = 12;
		
		// Square screens count as portrait here and get 12 by 16.
		if (Gdx.graphics.getWidth() <= Gdx.graphics.getHeight()) {
			gridWidth = 12;
			gridHeight = 16;
		}
		
		UIActionInterval action = actionWithSize(gridWidth, gridHeight);
        UIGridStopAction stopAction = UIGridStopAction.obtain();
        
        if (!mBackwards) {
        	final UISequenceAction sequence = UISequenceAction.obtain(action, stopAction);
        	
        	sequence.addListener(new UIAction.UIActionAdapter() {
				@Override
				public void onActionStop(UIAction action) {
					sequence.getOriginalTarget().setGrid(null);
					UITransitionSuck.this.finish();
				}
			});
        	
        	mOutScene.runAction(sequence);
        } else {
        	// Kept hidden until UIShowAction starts the sequence, so it is not seen whole before
        	// the reversed suck begins.
        	mInScene.setVisible(false);
        	
        	final UISequenceAction sequence = UISequenceAction.obtain(UIShowAction.obtain(), action, stopAction);
        	
        	sequence.addListener(new UIAction.UIActionAdapter() {
				@Override
				public void onActionStop(UIAction action) {
					// Drops the grid from whichever scene ran the sequence, then ends the
					// transition.
					sequence.getOriginalTarget().setGrid(null);
					UITransitionSuck.this.finish();
				}
			});
        	
        	mInScene.runAction(sequence);
        }
	}
	
	/**
	 * 设置场景的上下顺序
	 * 反向时目标场景在上层
	 */
	@Override
	protected void setSceneOrder() {
		// Only the backwards case draws the incoming scene above the outgoing one.
		mIsInSceneOnTop = mBackwards;
	}
}
