package com.milarix.uiengine.events;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * 输入事件，附带相对于监听对象的本地坐标。
 */
public class UIInputEvent extends InputEvent
{
	/**
	 * These stay -1 until UIInputListener.handle sets them, and reset restores -1.
	 */
	private float localX = -1;
	private float localY = -1;

	void setLocalCoordinates (float localX, float localY) {
		this.localX = localX;
		this.localY = localY;
	}

	public final float getLocalX () {
		return localX;
	}

	public final float getLocalY () {
		return localY;
	}

	/** Resets this event, setting all the fields to their default values. */
	@Override
	public void reset () {
		super.reset();

		localX = -1;
		localY = -1;
	}
}
