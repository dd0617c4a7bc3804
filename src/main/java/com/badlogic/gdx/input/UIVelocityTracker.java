package com.badlogic.gdx.input;

/**
 * Makes libGDX's velocity tracker of touch samples usable outside its package: libGDX 1.11.0
 * keeps GestureDetector.VelocityTracker package-private. start/update/getVelocityX/getVelocityY
 * are libGDX's own.
 */
public class UIVelocityTracker extends GestureDetector.VelocityTracker {
	public UIVelocityTracker() {
		super();
	}
}
