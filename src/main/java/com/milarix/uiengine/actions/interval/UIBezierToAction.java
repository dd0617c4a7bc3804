package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.math.UIGeometryUtils.UIBezierConfig;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 贝塞尔曲线运动的绝对动作<br>
 * Moves a UINode object to a position x,y. x and y are absolute coordinates by modifying it's position attribute.<br>
 */
public class UIBezierToAction extends UIBezierByAction {
	/**创建{@link UIBezierToAction}对象，并初始化该对象.
	 * @param duration 持续时长
	 * @param config 贝塞尔曲线配置信息
	 * @return {@link UIBezierByAction} 贝塞尔曲线运动的绝对动作
	 */
	public static UIBezierByAction obtain(float duration, UIBezierConfig config) {
		// Redirects the inherited factory so it builds a UIBezierToAction instead of a
		// UIBezierByAction.
		return UIBezierToAction.obtainBezierTo(duration, config);
	}

	/**创建{@link UIBezierToAction}对象，并初始化该对象.
	 * @param duration 持续时长
	 * @param config 贝塞尔曲线配置信息
	 * @return {@link UIBezierToAction} 贝塞尔曲线运动的绝对动作
	 */
	public static UIBezierToAction obtainBezierTo(float duration, UIBezierConfig config) {
		UIBezierToAction ret = obtain(UIBezierToAction.class);
		ret.initWithDuration(duration, config);
		return ret;
	}

	protected UIBezierConfig mBezierToConfig;

	@Override
	public UIAction clone() {
		UIBezierToAction action = UIBezierToAction.obtainBezierTo(mDuration, mBezierToConfig);
		action.setAutoRotate(mAutoRotate, mAngleDelta);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);
		return action;
	}

	@Override
	protected void free() {
		mBezierToConfig = null;
		
		super.free();
	}

	@Override
	protected boolean initWithDuration(float duration, UIBezierConfig config)
	{
		// This calls the base single-argument init, so mBezierConfig stays unset until start
		// builds it.
		if (super.initWithDuration(duration)) 
		{
			mBezierToConfig = config;
			
			clearPinPoint();

			return true;
		}
		
		return false;
	}

	@Override
	public UIAction reverse() {
		throw new UIRuntimeException("Reverse() not supported in BezierTo");
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		
		// super.start must run first because it fills mStartPosition. A new config each start
		// turns the absolute points into offsets from where the node is now and leaves
		// mBezierToConfig unchanged for a restart.
		mBezierConfig = new UIBezierConfig();
		mBezierConfig.mControlPoint1.set(mBezierToConfig.mControlPoint1).sub(mStartPosition);
		mBezierConfig.mControlPoint2.set(mBezierToConfig.mControlPoint2).sub(mStartPosition);
		mBezierConfig.mEndPosition.set(mBezierToConfig.mEndPosition).sub(mStartPosition);
	}
}
