package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.nodes.UINode;

/**
 * Tints a UINode from its current color by a color delta
 */
public class UITintByAction extends UIActionInterval {

	/**
	 * Tint color from
	 */
	protected final Color mColorFrom = new Color();

	/**
	 * Tint color to be tinted by
	 */
	protected final Color mColorDelta = new Color();

	/**
	 * Creates the tint action
	 * @param duration duration seconds
	 * @param deltaR red tint factor
	 * @param deltaG green tint factor
	 * @param deltaB blue tint factor
	 * @return {@link UITintByAction}
	 */
	public static UITintByAction obtain(float duration, float deltaR, float deltaG, float deltaB) {
		UITintByAction result = obtain(UITintByAction.class);
		result.initWithDuration(duration, deltaR, deltaG, deltaB);
		return result;
	}

	@Override
	public UIAction clone() {
		// Only the delta is copied. The start color is read again when the clone starts.
		return obtain(mDuration, mColorDelta.r, mColorDelta.g, mColorDelta.b);
	}
	
	/**
	 * Initializes the tint action with values
	 * @param duration duration seconds
	 * @param deltaR red tint factor
	 * @param deltaG green tint factor
	 * @param deltaB blue tint factor
	 * @return <code>true</code> if initialized, otherwise <code>false</code>
	 */
	protected boolean initWithDuration(float duration, float deltaR, float deltaG, float deltaB) {
		boolean result = false;
		// Sanity check
		if(super.initWithDuration(duration)) {
			mColorDelta.r = deltaR;
			mColorDelta.g = deltaG;
			mColorDelta.b = deltaB;
			result = true;
		}
		return result;
	}

	@Override
	public UIAction reverse() {
		// update() subtracts the delta, so negating it moves the color back the other way.
		return obtain(mDuration, -mColorDelta.r, -mColorDelta.g, -mColorDelta.b);
	}

	@Override
	public void start(UINode target) {
		super.start(target);
		// The tint is relative to the node's color at the moment the action starts, not when it
		// was created.
		mColorFrom.set(target.getColor());
	}

	@Override
	public void update(float normalizedTime) {
		if(mTarget != null) {
			// Each channel is the start value minus delta times time. For example, r 1.0 with
			// delta 0.3 at t = 0.5 gives 0.85. Alpha is kept at its start value.
			mTarget.setColor(
				mColorFrom.r - mColorDelta.r * normalizedTime,
				mColorFrom.g - mColorDelta.g * normalizedTime,
				mColorFrom.b - mColorDelta.b * normalizedTime,
				mColorFrom.a);
		}
		super.update(normalizedTime);
	}
}
