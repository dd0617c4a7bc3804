/*
 * Moves a node along a cardinal spline through a list of points. The point list is
 * reference-counted: setPoints retains the new list and releases the old one, and free releases
 * it. start divides the interval into equal segments, one per pair of neighbouring points, and
 * records the node's position. Each update finds the segment and local fraction for the time and
 * evaluates the spline from four neighbouring points. It then writes the position through
 * updatePosition, which subclasses override, and rotates the node by direction of travel or toward
 * a pin point.
 */
package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.math.UIGeometryUtils;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIPointArray;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Cardinal Spline path. 基数样条.
 * 
 * @see UIGeometryUtils#cardinalSplineAt(Vector2, Vector2, Vector2, Vector2, float, float,
 *      Vector2)
 */
public class UICardinalSplineToAction extends UIActionInterval {
	/**创建{@link UICardinalSplineToAction}对象，并初始化该对象.
	 * @param duration 动画持续时长
	 * @param points 坐标点列表
	 * @param tension 张力
	 * @return {@link UICardinalSplineToAction}基数样条
	 */
	public static UICardinalSplineToAction obtain(float duration, UIPointArray points, float tension) {
		UICardinalSplineToAction ret = obtain(UICardinalSplineToAction.class);
		ret.initWithDuration(duration, points, tension);
		return ret;
	}

	/**
	 * Sum of the movements made to the node by something else while stackable mode is on; update
	 * adds it to each spline position.
	 */
	protected float mAccumulatedDiffX;

	protected float mAccumulatedDiffY;
	protected float mAngleDelta;
	protected boolean mAutoRotate;
	/**
	 * Fraction of the interval taken by one segment, set in start as 1 / (point count - 1).
	 */
	protected float mDeltaTime;

	protected float mPinDelta;

	protected float mPinPointX;
	protected float mPinPointY;
	protected UIPointArray mPoints;

	protected float mPreviousPositionX;
	protected float mPreviousPositionY;

	protected float mTension;
	
	/**
	 * Scratch vectors shared by every instance, holding the four points around the current segment
	 * and the spline result; update refills them on each call.
	 */
	protected final static Vector2 sPP0 = new Vector2();
	protected final static Vector2 sPP1 = new Vector2();
	protected final static Vector2 sPP2 = new Vector2();
	protected final static Vector2 sPP3 = new Vector2();
	protected final static Vector2 sPR = new Vector2();
	
    protected final static Vector2 sTmpVec = new Vector2();

	public void clearPinPoint() {
		mPinPointX = 2147483647f;
		mPinPointY = 2147483647f;
	}

	@Override
	public UIAction clone() {
		UICardinalSplineToAction action = UICardinalSplineToAction.obtain(mDuration, mPoints.clone(), mTension);
		action.setAutoRotate(mAutoRotate, mAngleDelta);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);
		return action;
	}

	@Override
	protected void free() {
		if (mPoints != null) {
			mPoints.release();
			mPoints = null;
		}

		super.free();
	}

	/**返回旋转角度.
	 * @return float 旋转角度
	 */
	public float getAngleDelta() {
		return mAngleDelta;
	}

	/**获得围绕旋转的固定点的角度参考.
	 * @return float 围绕旋转的固定点的角度参考
	 */
	public float getPinAngleDelta() {
		return mPinDelta;
	}

	/**返回围绕旋转的固定点的X坐标.
	 * @return float 围绕旋转的固定点的X坐标
	 */
	public float getPinPointX() {
		return mPinPointX;
	}

	/**返回围绕旋转的固定点的Y坐标.
	 * @return float 围绕旋转的固定点的Y坐标
	 */
	public float getPinPointY() {
		return mPinPointY;
	}

	/**返回点列表。
	 * @return 点列表
	 */
	public UIPointArray getPoints() {
		return mPoints;
	}

	protected boolean initWithDuration(float duration, UIPointArray points, float tension) {
		// A null or empty list throws instead of returning false.
		if (points == null || points.count() <= 0) {
			throw new UIRuntimeException("Invalid configuration. It must at least have one control point");
		}

		if (super.initWithDuration(duration)) {
			setPoints(points);

			mTension = tension;

			clearPinPoint();

			return true;
		}

		return false;
	}

	/**是否自动旋转.
	 * @return boolean false-不自动旋转，true-自动旋转
	 */
	public boolean isAutoRotate() {
		return mAutoRotate;
	}

	@Override
	public UIAction reverse() {
		UICardinalSplineToAction action = UICardinalSplineToAction.obtain(mDuration, mPoints.reverse(), mTension);
		action.setAutoRotate(mAutoRotate, mAngleDelta + 180);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);
		return action;
	}

	/**设置自动旋转.
	 * @param autoRotate false-不自动旋转，true-自动旋转
	 * @param angleDelta 角度差
	 */
	public void setAutoRotate(boolean autoRotate, float angleDelta) {
		mAutoRotate = autoRotate;
		mAngleDelta = angleDelta;
	}

	/**设置围绕旋转的固定点的角度参考.
	 * @param delta 围绕旋转的固定点的角度参考
	 */
	public void setPinAngleDelta(float delta) {
		mPinDelta = delta;
	}

	/**设置围绕旋转的固定点.
	 * @param x
	 *            固定点X坐标
	 * @param y
	 *            固定点Y坐标
	 */
	public void setPinPoint(float x, float y) {
		mPinPointX = x;
		mPinPointY = y;
	}

	/**设置围绕旋转的固定点.
     * @param pinPoint 固定点
	 */
	public void setPinPoint(Vector2 pinPoint) {
		mPinPointX = pinPoint.x;
		mPinPointY = pinPoint.y;
	}

	/**设置点列表.
     * @param points 点列表
	 */
	public void setPoints(UIPointArray points) {
		if (points != null) {
			// The new list is retained before the old one is released, so passing the list already
			// held does not drop its count in between.
			points.retain();
		}
		if (mPoints != null) {
			mPoints.release();
		}
		
		mPoints = points;
	}

	@Override
	public void start(UINode target) {
		super.start(target);

		// For example 5 points give 4 segments and a delta of 0.25.
		mDeltaTime = 1.0f / (mPoints.count() - 1);

		mPreviousPositionX = mTarget.getX();
		mPreviousPositionY = mTarget.getY();
		mAccumulatedDiffX = 0;
		mAccumulatedDiffY = 0;
	}

	@Override
	public void update(float time) 
	{
		int p;
		float lt;

		// At time 1 the segment index is set to the last point with local fraction 1, rather than
		// computed from the division.
		if (time == 1) 
		{
			p = mPoints.count() - 1;
			lt = 1;
		} 
		else 
		{
			// For time 0.6 with a delta of 0.25, p is 2 and lt is (0.6 - 0.5) / 0.25 = 0.4.
			p = (int) (time / mDeltaTime);
			lt = (time - mDeltaTime * p) / mDeltaTime;
		}

		// The four points around segment p are read at indices p-1 through p+2, so near either end
		// the indices run past the list.
		mPoints.getControlPointAtIndex(p - 1, sPP0);
		mPoints.getControlPointAtIndex(p + 0, sPP1);
		mPoints.getControlPointAtIndex(p + 1, sPP2);
		mPoints.getControlPointAtIndex(p + 2, sPP3);

		UIGeometryUtils.cardinalSplineAt(sPP0, sPP1, sPP2, sPP3, mTension, lt, sPR);

		float newPositionX = sPR.x;
		float newPositionY = sPR.y;

		if (sStackable)
		{
			float positionX = mTarget.getX();
			float positionY = mTarget.getY();
			float dx = positionX - mPreviousPositionX;
			float dy = positionY - mPreviousPositionY;
				
			// Movement since the previous update that this action did not make is added to the
			// running sum, and the sum shifts every later position.
			if (dx != 0 || dy != 0)
			{
				mAccumulatedDiffX += dx;
                mAccumulatedDiffY += dy;
			}
			newPositionX += mAccumulatedDiffX;
			newPositionY += mAccumulatedDiffY;
		}

		updatePosition(newPositionX, newPositionY);
        
        if (mAutoRotate)
        {
        	
        	// The spline is sampled 0.016 further along the local fraction, and the vector from
        	// the current point to that sample gives the direction of travel.
        	UIGeometryUtils.cardinalSplineAt(sPP0, sPP1, sPP2, sPP3, mTension, lt + 0.016f, sTmpVec);

            float angle = sTmpVec.sub(sPR).angle(); 
            
			mTarget.setRotation(-angle + mAngleDelta);
        }
        else if (mPinPointX != 2147483647f && mPinPointY != 2147483647f)
        {
            sTmpVec.set(mTarget.getOriginX(), mTarget.getOriginY());
			mTarget.convertToWorldSpace(sTmpVec);
			sTmpVec.x = mPinPointX - sTmpVec.x;
			sTmpVec.y = mPinPointY - sTmpVec.y;
			
			float angle = sTmpVec.angle();
			
			mTarget.setRotation(-angle + mPinDelta);
        }
        
        super.update(time);
	}

	/**
	 * Storing the written position lets the next stackable update tell this action's moves apart
	 * from outside ones, so overriding methods need to store it too.
	 */
	protected void updatePosition(float x, float y) {
		mTarget.setPosition(x, y);

		mPreviousPositionX = x;
		mPreviousPositionY = y;
	}
}
