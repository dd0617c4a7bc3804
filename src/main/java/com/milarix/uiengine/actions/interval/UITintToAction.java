package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * Tints a UINode to a custom color
 */
public class UITintToAction extends UIActionInterval {

	/**
	 * Tint color from
	 */
	protected final Color mColorFrom = new Color();

	/**
	 * Tint color to be tinted to
	 */
	protected final Color mColorTo = new Color();

	/**
	 * Creates the tint action
	 * @param duration duration seconds
	 * @param toR tint red factor
	 * @param toG tint green factor
	 * @param toB tint blue factor
	 * @return {@link UITintToAction}
	 */
	public static UITintToAction obtain(float duration, float toR, float toG, float toB) {
		UITintToAction result = obtain(UITintToAction.class);
		result.initWithDuration(duration, toR, toG, toB);
		return result;
	}

	@Override
	public UIAction clone() {
		// Copies only the target color. The start color is taken from the node when the clone
		// starts.
		return obtain(mDuration, mColorTo.r, mColorTo.g, mColorTo.b);
	}
	
	/**
	 * Initializes the tint action with values
	 * @param duration duration seconds
	 * @param toR tint red factor
	 * @param toG tint green factor
	 * @param toB tint blue factor
	 * @return <code>true</code> if initialized, otherwise <code>false</code>
	 */
	protected boolean initWithDuration(float duration, float toR, float toG, float toB) {
		boolean result = false;
		// Sanity check
		if(super.initWithDuration(duration)) {
			mColorTo.set(toR, toG, toB, 1.0f);
			result = true;
		}
		return result;
	}

	@Override
	public UIAction reverse() {
		// This always throws, so reverse() on a sequence that contains this action throws too.
		throw new UIRuntimeException("reverse() not supported in TintTo");
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		// The start color is captured at start so the interpolation begins from the node's current
		// color.
		mColorFrom.set(target.getColor());
	}

	@Override
	public void update(float normalizedTime) {
		if(mTarget != null) {
			// The color moves linearly from start to target. For example, r 0.2 to 1.0 at t = 0.5
			// gives 0.6. The alpha value of the start color is kept.
			mTarget.setColor(
				mColorFrom.r + (mColorTo.r - mColorFrom.r) * normalizedTime,
				mColorFrom.g + (mColorTo.g - mColorFrom.g) * normalizedTime,
				mColorFrom.b + (mColorTo.b - mColorFrom.b) * normalizedTime,
				mColorFrom.a);
		}
		super.update(normalizedTime);
	}
}
