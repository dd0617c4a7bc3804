package com.milarix.uiengine.widgets.pagectrol;

import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIUserData;

/**
 * Rocks a cell of a page: turns it about the z axis around a point half its height above its
 * origin, from the angle it has now (kept in its user data by the page control) to a given angle.
 */
public class UIPageRockAction extends UIActionInterval {
	protected float mAngleFrom;
	protected float mAngleTo;

	public static UIPageRockAction obtain(float duration, float angle) {
		UIPageRockAction result = obtain(UIPageRockAction.class);
		result.initWithDuration(duration, angle);
		return result;
	}

	protected boolean initWithDuration(float duration, float angle) {
		if (super.initWithDuration(duration)) {
			mAngleTo = angle;
			return true;
		}
		return false;
	}

	@Override
	public UIAction clone() {
		return obtain(mDuration, mAngleTo);
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		UIUserData ud = target.getUserData();
		mAngleFrom = ud != null ? ud.value : 0;
	}

	@Override
	public void update(float normalizedTime) {
		if (mTarget != null) {
			float angle = mAngleFrom + (mAngleTo - mAngleFrom) * normalizedTime;
			mTarget.setToTranslationVisual3D(0, mTarget.getHeight() * 0.5f, 0);
			mTarget.rotateZVisual3D(-angle);
			mTarget.translateVisual3D(0, -mTarget.getHeight() * 0.5f, 0);
			UIUserData ud = mTarget.getUserData();
			if (ud == null) {
				ud = new UIUserData();
				mTarget.setUserData(ud);
			}
			ud.value = angle;
		}
		super.update(normalizedTime);
	}
}
