/*
 * A relative cardinal spline whose tension is fixed at 0.5 by initWithDuration, which obtain
 * calls. reverse builds the point list for the path run backwards from its end, still relative to
 * where the node is when it starts.
 */
package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.utils.UIPointArray;

/**
 * A Cardinal Spline path.<br>
 */
public class UICatmullRomByAction extends UICardinalSplineByAction {
	/**创建{@link UICatmullRomByAction}对象，并初始化该对象.
	 * @param duration 动画持续时长
	 * @param points 坐标点列表
	 * @return {@link UICatmullRomByAction} 基数样条
	 */
	public static UICatmullRomByAction obtain(float duration, UIPointArray points) {
		UICatmullRomByAction ret = obtain(UICatmullRomByAction.class);
		ret.initWithDuration(duration, points);
		return ret;
	}

	@Override
	public UIAction clone() {
		UICatmullRomByAction action = UICatmullRomByAction.obtain(mDuration, mPoints.clone());
		action.setAutoRotate(mAutoRotate, mAngleDelta);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);
		return action;
	}

	protected boolean initWithDuration(float duration, UIPointArray points) {
		return super.initWithDuration(duration, points, 0.5f);
	}

	@Override
	public UIAction reverse() {
		// The points are turned into differences, reversed, and then summed back up negated. For
		// points (0,0), (10,0), (10,5) the steps yield (0,0), (0,-5), (-10,-5), which retraces the
		// path from (10,5).
		UIPointArray copy = mPoints.clone();

		Vector2 p = copy.getControlPointAtIndex(0);
		for (int i = 1; i < copy.count(); i++) {
			Vector2 current = copy.getControlPointAtIndex(i);	
			copy.replaceControlPoint(current.x - p.x, current.y - p.y, i);
			p = current;
		}

		UIPointArray r = copy.reverse();

		p = r.getControlPointAtIndex(r.count() - 1).scl(-1);
		r.removeControlPointAtIndex(r.count() - 1);
		r.insertControlPoint(p, 0);

		for (int i = 1; i < r.count(); i++) {
			Vector2 ip = r.getControlPointAtIndex(i).scl(-1);
			Vector2 rp = ip.add(p);
			r.replaceControlPoint(rp, i);
			p = rp;
		}

		UICatmullRomByAction action = UICatmullRomByAction.obtain(mDuration, r);
		// The reversed path runs the other way, so the rotation offset becomes delta + 180; for
		// example 30 becomes 210.
		action.setAutoRotate(mAutoRotate, mAngleDelta + 180);
		action.setPinAngleDelta(mPinDelta);
		action.setPinPoint(mPinPointX, mPinPointY);

		return action;
	}
}
