package com.milarix.uiengine.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

/**
 * <pre>
 * UIParticle，用来代表粒子系统中的一个粒子
 * 
 * </pre>
 */

public final class UIParticle {

	/** particle color and its delta */
	public final Color mColor = new Color();
	/**
	 * The colors and vectors are final and changed in place, so a reference held elsewhere stays
	 * valid for the particle's whole life.
	 */
	public final Color mDeltaColor = new Color();

	/** remaining lifetime of the particle */
	public float mTimeToLive;

	/** rotation of the particle */
	public float mRotation;
	/**
	 * mRotation is in degrees: the quad renderer converts it to radians and skips the rotation
	 * math when it is 0.
	 */
	public float mDeltaRotation;

	/** particle size */
	public float mSize;
	public float mDeltaSize;

	/** position */
	public final Vector2 mPos = new Vector2();
	/** Start position of the particle */
	public final Vector2 mStartPos = new Vector2();

	public float mAngle;

	/** direction vector */
	public final Vector2 mDirection = new Vector2();

	public float mDegreesPerSecond;

	public float mRadialAccel;
	public float mTangentialAccel;

	/** radius of the particle */
	public float mRadius;

	public float mDeltaRadius;
}
