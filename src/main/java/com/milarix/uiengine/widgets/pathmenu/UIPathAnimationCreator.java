package com.milarix.uiengine.widgets.pathmenu;

import com.badlogic.gdx.math.MathUtils;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.instant.UIShowAction;
import com.milarix.uiengine.actions.interval.UIFadeInAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIRotateByAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;

/**
 * The animations of a path menu: items fly out to their place on the arc and back to the main
 * button, the main button turns, and a clicked item grows and fades.
 */
public final class UIPathAnimationCreator {
	private static final float MAIN_BUTTON_DURATION = 0.2f;
	private static final float MAIN_BUTTON_DEGREES = 45f;
	private static final float ITEM_CLICK_DURATION = 0.3f;
	/** Each item starts a little after the one before it. */
	private static final float ITEM_DELAY = 0.03f;

	private UIPathAnimationCreator() {
	}

	public static float getTranslateX(float degree, float distance) {
		return distance * MathUtils.cosDeg(degree);
	}

	public static float getTranslateY(float degree, float distance) {
		return distance * MathUtils.sinDeg(degree);
	}

	public static UIAction createMainButtonAnimation() {
		return UIRotateByAction.obtain(MAIN_BUTTON_DURATION, -MAIN_BUTTON_DEGREES);
	}

	public static UIAction createMainButtonInverseAnimation() {
		return UIRotateByAction.obtain(MAIN_BUTTON_DURATION, MAIN_BUTTON_DEGREES);
	}

	/** The item shows, fades in and moves from the main button to (toX, toY). */
	public static UIAction createItemOutAnimation(int index, float duration, float toX, float toY) {
		float d = duration + index * ITEM_DELAY;
		return UISequenceAction.obtain(UIShowAction.obtain(),
				UIParallelAction.obtain(UIMoveToAction.obtain(d, toX, toY), UIFadeInAction.obtain(d)));
	}

	/** The item moves back to the main button at (toX, toY) and fades. */
	public static UIAction createItemInAnimation(int index, float duration, float toX, float toY) {
		float d = duration + index * ITEM_DELAY;
		return UIParallelAction.obtain(UIMoveToAction.obtain(d, toX, toY), UIFadeOutAction.obtain(d));
	}

	public static UIAction createItemClickAnimation() {
		return UIParallelAction.obtain(UIScaleToAction.obtain(ITEM_CLICK_DURATION, 2.0f),
				UIFadeOutAction.obtain(ITEM_CLICK_DURATION));
	}
}
