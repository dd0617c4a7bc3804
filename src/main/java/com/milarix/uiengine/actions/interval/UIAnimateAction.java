/*
 * Plays a frame animation on a UISprite as an interval action. obtain(duration, animation) gets an
 * instance and stores the Animation. start checks that the target is a UISprite and resets the
 * frame state. Each update then picks a key frame from time summed from the stage's per-frame
 * delta, not from the interval's time fraction, before handing control to the base update. clone
 * and reverse build fresh Animation objects from the same frame duration and key frames.
 */
package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 帧动画Action.
 * @see TextureRegion
 * @see Animation
 */
public class UIAnimateAction extends UIActionInterval {
	/**创建{@link UIAnimateAction}对象，并初始化该对象.
     * @param duration 动画持续时长
     * @param animation 需要播放的帧动画
     * @return 动画对象
	 */
	public static UIAnimateAction obtain(float duration, Animation animation) {
		UIAnimateAction ret = obtain(UIAnimateAction.class);
		ret.initWithDuration(duration, animation);
		return ret;
	}
	
	protected Animation mAnimation;
	protected TextureRegion mLastFrame;
	protected float mElapsedUpdate;
	/**
	 * True until the first update after start; that update sets the elapsed time to 0 instead of
	 * adding a delta, so the first key frame looked up is the one at time 0.
	 */
	protected boolean mFristUpdate;
	
	@Override
	public UIAction clone() {
		// The clone gets a new Animation object built from getFrameDuration() and getKeyFrames(), so it does not share
		// mAnimation's instance.
		Animation animation = new Animation(mAnimation.getFrameDuration(), mAnimation.getKeyFrames());
		animation.setPlayMode(mAnimation.getPlayMode());
		return UIAnimateAction.obtain(mDuration, animation);
	}

	@Override
	protected void free() {
		mAnimation = null;
		mLastFrame = null;		
		
		super.free();
	}

	protected boolean initWithDuration(float duration, Animation animation) {
		if (super.initWithDuration(duration)) {
			mAnimation = animation;
			
			return true;
		}
		
		return false;
	}

	@Override
	public UIAction reverse() {
		Animation animation = new Animation(mAnimation.getFrameDuration(), mAnimation.getKeyFrames());
		// If getPlayMode() reports NORMAL the copy plays REVERSED; any other mode, REVERSED included,
		// becomes NORMAL.
		animation.setPlayMode((mAnimation.getPlayMode() == Animation.PlayMode.NORMAL ? Animation.PlayMode.REVERSED : Animation.PlayMode.NORMAL));
		return UIAnimateAction.obtain(mDuration, animation);
	}

	/** 设置需要播放的帧动画
	 * @param animation 帧动画
	 */
	public void setAnimation(Animation animation) {
		mAnimation = animation;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		
		if (!(target instanceof UISprite)) {
			throw new UIRuntimeException("The target must be an object of class UISprite.");
		}
		
		// Clearing the last frame means the first update compares against nothing left over from
		// an earlier run.
		mLastFrame = null;
		mFristUpdate = true;
	}

	@Override
	public void update(float time) {
		if (mTarget != null) {
			if (!mFristUpdate) {
				mElapsedUpdate += UIStage.getInstance().getDeltaTime();			
			} else {
				mFristUpdate = false;
				mElapsedUpdate = 0;
			}
			
			TextureRegion frame = (TextureRegion) mAnimation.getKeyFrame(mElapsedUpdate);
			// The texture region is only replaced when the key frame changes, so updates that land
			// inside one frame's duration leave the sprite untouched.
			if (frame != mLastFrame) {
				((UISprite)mTarget).setTextureRegion(frame);
				mLastFrame = frame;
			}
		}
		
		super.update(time);	
	}
}
