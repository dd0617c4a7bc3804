/*
 * Moves a node along a cubic Bézier curve whose control points and end point are offsets from the
 * node's position at start. start records that position. Each update evaluates the curve at the
 * interval's time fraction with a start value of 0 and adds the result to the recorded position.
 * It may then rotate the node, along the curve's direction when auto-rotate is on, or otherwise
 * toward a pin point when one is set. clone and reverse copy the rotation settings onto the new
 * action.
 */
package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.math.UIGeometryUtils;
import com.milarix.uiengine.math.UIGeometryUtils.UIBezierConfig;
import com.milarix.uiengine.nodes.UINode;

/**
 * 贝塞尔曲线运动动作<br/>
 * Moves a UINode object to the position x,y. x and y are relative to the position of the object.<br/>
 */
public class UIBezierByAction extends UIActionInterval {
    /**
     * Scratch vector shared by every instance; update overwrites it for each angle it computes.
     */
    protected final static Vector2 sTmpVec = new Vector2();

	/**创建{@link UIBezierByAction}对象，并初始化该对象.
	 * @param duration 持续时长
	 * @param config 贝塞尔曲线配置信息
	 * @return {@link UIBezierByAction} 贝塞尔曲线运动动作
	 */
	public static UIBezierByAction obtain(float duration, UIBezierConfig config) {
		UIBezierByAction ret = obtain(UIBezierByAction.class);
		ret.initWithDuration(duration, config);
		return ret;
	}
	
	protected float mAngleDelta;
	protected boolean mAutoRotate;
	protected UIBezierConfig mBezierConfig;
	protected final Vector2 mPreviousPosition = new Vector2();
	protected final Vector2 mStartPosition = new Vector2();
	protected float mPinPointX;
	protected float mPinPointY;
	protected float mPinDelta;

	/**清除围绕旋转的固定点.*/
	public void clearPinPoint() {
		// This value marks that no pin point is set; update compares both coordinates against it
		// before rotating toward the pin.
		mPinPointX = 2147483647f;
		mPinPointY = 2147483647f;
	}

	@Override
	public UIAction clone() {
		UIBezierByAction action = UIBezierByAction.obtain(mDuration, mBezierConfig);
		action.setAutoRotate(mAutoRotate, mAngleDelta);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);
		return action;
	}

	@Override
	protected void free() {
		mBezierConfig = null;
		
		super.free();
	}

	/**获得围绕固定点旋转的固定参考角度.
	 * @return the mPinDelta 
	 */
	public float getPinAngleDelta() {
		return mPinDelta;
	}

	/**获取围绕旋转的固定点的X坐标.
	 * @return the mPinPointX
	 */
	public float getPinPointX() {
		return mPinPointX;
	}

	/**获取围绕旋转的固定点的Y坐标.
	 * @return the mPinPointY
	 */
	public float getPinPointY() {
		return mPinPointY;
	}

	protected boolean initWithDuration(float duration, UIBezierConfig config) {
		if (super.initWithDuration(duration)) {
			mBezierConfig = config;
			
			clearPinPoint();

			return true;
		}
		
		return false;
	}

	/**返回与当前动作相反的动作.
	 * @return UIAction 与当前动作相反的UIAction
	 * @see UIAction#reverse()
	 */
	@Override
	public UIAction reverse() {
		UIBezierConfig config = new UIBezierConfig();
		// Each reversed offset is measured from the old end point, with the control points
		// swapped. For example cp1 (10,0), cp2 (20,10) and end (30,0) give cp1 (-10,10), cp2
		// (-20,0) and end (-30,0), which runs from the old end back to the start.
		config.mControlPoint1.set(mBezierConfig.mControlPoint2).sub(mBezierConfig.mEndPosition);
		config.mControlPoint2.set(mBezierConfig.mControlPoint1).sub(mBezierConfig.mEndPosition);
		config.mEndPosition.set(-mBezierConfig.mEndPosition.x, -mBezierConfig.mEndPosition.y);

		UIBezierByAction action = UIBezierByAction.obtain(mDuration, config);
		// The reversed path runs the other way, so the rotation offset becomes delta + 180; for
		// example 30 becomes 210.
		action.setAutoRotate(mAutoRotate, mAngleDelta + 180);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);

		return action;
	}

    /**设置自动旋转角度.
     * @param autoRotate 是否自动旋转
     * @param angleDelta 自动旋转角度偏移量
     */
	public void setAutoRotate(boolean autoRotate, float angleDelta) {
		mAutoRotate = autoRotate;
		mAngleDelta = angleDelta;
	}

    /**设置围绕固定点旋转的固定参考角度.
     * @param delta 角度偏移量
     */
	public void setPinAngleDelta(float delta) {
		mPinDelta = delta;
	}

    /**设置围绕旋转的固定点.
     * @param pinX X坐标
     * @param pinY Y坐标
     */
	public void setPinPoint(float pinX, float pinY) {
		mPinPointX = pinX;
		mPinPointY = pinY;
	}

    /**设置围绕旋转的固定点.
     * @param pinPoint 坐标点
     */
	public void setPinPoint(Vector2 pinPoint) {
		mPinPointX = pinPoint.x;
		mPinPointY = pinPoint.y;
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		
		target.getPosition(mStartPosition);
		
		// The previous position starts equal to the start, so the first stackable update sees no
		// outside movement.
		mPreviousPosition.set(mStartPosition);
	}

	@Override
	public void update(float time) {
		if (mTarget!=null) 
		{
			float x1 = mBezierConfig.mControlPoint1.x;
			float x2 = mBezierConfig.mControlPoint2.x;
			float x3 = mBezierConfig.mEndPosition.x;
			
			float y1 = mBezierConfig.mControlPoint1.y;
			float y2 = mBezierConfig.mControlPoint2.y;
			float y3 = mBezierConfig.mEndPosition.y;
			
			float x = UIGeometryUtils.bezierAt(0, x1, x2, x3, time);
			float y = UIGeometryUtils.bezierAt(0, y1, y2, y3, time);

            // In stackable mode, movement applied to the node by something else since the last
            // update is added to the start position, so the curve offset is layered on top of it
            // instead of overwriting it. For example, if another action moved the node 5 to the
            // right, the start shifts 5 to the right as well.
            if (sStackable)
            {
                float dx = mTarget.getX() - mPreviousPosition.x;
                float dy = mTarget.getY() - mPreviousPosition.y;
                
                mStartPosition.add(dx, dy);
                
                float newX = mStartPosition.x + x;
                float newY = mStartPosition.y + y;
                
                mTarget.setPosition(newX, newY);
                
                mPreviousPosition.set(newX, newY);
            }
            else
            {
            	mTarget.setPosition(mStartPosition.x + x, mStartPosition.y + y);
            }
            
            if (mAutoRotate)
            {
                // The curve is sampled again slightly ahead in time, and the angle of the vector
                // from the current point to that sample gives the travel direction.
                float directionX = UIGeometryUtils.bezierAt(0, x1, x2, x3, time + 0.016f);
                float directionY = UIGeometryUtils.bezierAt(0, y1, y2, y3, time + 0.016f);

                float angle = sTmpVec.set(directionX, directionY).sub(x, y).angle();

            	// The angle is negated before the delta is added, so the rotation turns opposite
            	// to the vector's angle.
            	mTarget.setRotation(-angle + mAngleDelta);
            }
            else if (mPinPointX != 2147483647f && mPinPointY != 2147483647f)
            {
                // The node's origin is converted to world space, and the angle of the vector from
                // that point to the pin point sets the rotation.
                sTmpVec.set(mTarget.getOriginX(), mTarget.getOriginY());
                
                mTarget.convertToWorldSpace(sTmpVec);
                
                sTmpVec.x = mPinPointX - sTmpVec.x;
                sTmpVec.y = mPinPointY - sTmpVec.y;
                
                float angle = sTmpVec.angle();
                
				mTarget.setRotation(-angle + mPinDelta);
            }
        }
        
        super.update(time);
	}
}
