package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIPointArray;

/**
 * A cardinal spline path. Relative coordinates.<br>
 */
public class UICardinalSplineByAction extends UICardinalSplineToAction {
	/**创建{@link UICardinalSplineByAction}对象，并初始化该对象.
	 * @param duration 动画持续时长
	 * @param points 坐标点列表
	 * @param tension 张力
	 * @return {@link UICardinalSplineByAction} 基数样条路径
	 */
	public static UICardinalSplineToAction obtain(float duration, UIPointArray points, float tension) {
		// Redirects the inherited factory so it builds a UICardinalSplineByAction.
		return UICardinalSplineByAction.obtainSplineBy(duration, points, tension);
	}

	public static UICardinalSplineByAction obtainSplineBy(float duration, UIPointArray points, float tension) {
		UICardinalSplineByAction ret = obtain(UICardinalSplineByAction.class);
		ret.initWithDuration(duration, points, tension);
		return ret;
	}

	protected float mStartPositionX;
	protected float mStartPositionY;

	@Override
	public UIAction clone() {
		UICardinalSplineByAction action = UICardinalSplineByAction.obtainSplineBy(mDuration, mPoints.clone(), mTension);
		action.setAutoRotate(mAutoRotate, mAngleDelta);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);
		return action;
	}

	@Override
	public UIAction reverse() {
		// The first loop rewrites copy's entries from index 1 on as differences between
		// neighbouring points read as current and p.
		UIPointArray copy = mPoints.clone();

		Vector2 p = copy.getControlPointAtIndex(0);
		for (int i = 1; i < copy.count(); i++) {
			Vector2 current = copy.getControlPointAtIndex(i);	
			copy.replaceControlPoint(current.x - p.x, current.y - p.y, i);
			p = current;
		}

		UIPointArray r = copy.reverse();

		// The reversed list's last entry is moved to the front. Entries from 1 on are then rebuilt
		// from the reversed differences, each built from the previous result p, so every entry depends
		// on all before it.
		p = r.getControlPointAtIndex(r.count() - 1).scl(-1);
		r.removeControlPointAtIndex(r.count() - 1);
		r.insertControlPoint(p, 0);

		for (int i = 1; i < copy.count(); i++) {
			Vector2 ip = r.getControlPointAtIndex(i).scl(-1);
			Vector2 rp = ip.add(p);
			r.replaceControlPoint(rp, i);
			p = rp;
		}

		UICardinalSplineByAction action = UICardinalSplineByAction.obtainSplineBy(mDuration, r, mTension);
		action.setAutoRotate(mAutoRotate, mAngleDelta + 180);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);

		return action;
	}

	@Override
	public void start(UINode target) {
		super.start(target);

		// Read after super.start; the spline's points are treated as offsets from this position.
		mStartPositionX = mTarget.getX();
		mStartPositionY = mTarget.getY();
	}

	@Override
	protected void updatePosition(float x, float y) {
		x = mStartPositionX + x;
		y = mStartPositionY + y;

		mTarget.setPosition(x, y);

		// The absolute position is stored, not the offset, so stackable updates compare against
		// where the node really is.
		mPreviousPositionX = x;
		mPreviousPositionY = y;
	}
}
