package com.milarix.uiengine.widgets.scrollable;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.milarix.uiengine.interpolator.UIInterpolator;

/**
 * Scroll state that may go past the bounds of the content and come back, in the manner of
 * android.widget.OverScroller. Three kinds of motion, per axis:
 * <ul>
 * <li>startScroll: from a start to a distance in a given time, through the interpolator;</li>
 * <li>fling: from a velocity, slowing down with the scroll friction; past a bound it may run on by
 * up to the given overscroll distance and then springs back to the bound;</li>
 * <li>springBack: from outside the bounds back to the nearest bound, critically damped.</li>
 * </ul>
 * Positions are in pixels, velocities in pixels per second, durations in milliseconds; time is
 * read from the clock when computeScrollOffset() is called.
 */
public class UIOverScroller {
	/** Damping (per second) of a spring back that starts at rest. */
	private static final float SPRING_BACK_DAMPING = 12f;
	/** A fling stops once slower than this (pixels per second). */
	private static final float MIN_FLING_VELOCITY = 20f;

	private final Axis mX;
	private final Axis mY;
	private final UIInterpolator mInterpolator;
	/** Deceleration rate of a fling, per second. */
	private final float mDecelerationRate;

	public UIOverScroller() {
		this(null);
	}

	public UIOverScroller(UIInterpolator interpolator) {
		this(interpolator, true);
	}

	/**
	 * @param interpolator the interpolator of startScroll (null for a viscous-fluid curve)
	 * @param flywheel kept for the callers; successive flings are not summed
	 */
	public UIOverScroller(UIInterpolator interpolator, boolean flywheel) {
		mInterpolator = interpolator;
		// The friction of a view configuration is about 0.015; it maps to a velocity that halves in
		// about 0.17 s.
		float friction = Gdx.viewConfiguration.getScrollFriction();
		mDecelerationRate = friction * 270f;
		mX = new Axis();
		mY = new Axis();
	}

	public final boolean isFinished() {
		return mX.finished && mY.finished;
	}

	public final void forceFinished(boolean finished) {
		mX.finished = mY.finished = finished;
	}

	public final int getCurrX() {
		return Math.round(mX.curr);
	}

	public final int getCurrY() {
		return Math.round(mY.curr);
	}

	public final int getFinalX() {
		return Math.round(mX.fin);
	}

	public final int getFinalY() {
		return Math.round(mY.fin);
	}

	/** Stops the animation where it would end. */
	public void abortAnimation() {
		mX.finish();
		mY.finish();
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		long now = TimeUtils.millis();
		mX.startScroll(startX, dx, duration, now);
		mY.startScroll(startY, dy, duration, now);
	}

	/**
	 * Starts a fling. The rest position lies within [min, max] on each axis; the motion may pass a
	 * bound by the over distance before it springs back.
	 */
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
			int maxY, int overX, int overY) {
		long now = TimeUtils.millis();
		mX.fling(startX, velocityX, minX, maxX, overX, now);
		mY.fling(startY, velocityY, minY, maxY, overY, now);
	}

	/**
	 * Brings a position outside the bounds back to the nearest bound.
	 * @return true if a spring back started on one of the axes
	 */
	public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
		long now = TimeUtils.millis();
		boolean springX = mX.springBack(startX, minX, maxX, now);
		boolean springY = mY.springBack(startY, minY, maxY, now);
		return springX || springY;
	}

	/**
	 * Updates the current position.
	 * @return true while the animation runs (the position may have changed)
	 */
	public boolean computeScrollOffset() {
		if (isFinished()) {
			return false;
		}
		long now = TimeUtils.millis();
		mX.update(now);
		mY.update(now);
		return true;
	}

	private float interpolate(float t) {
		if (mInterpolator != null) {
			return mInterpolator.getInterpolation(t);
		}
		// Viscous fluid: fast start, long soft end.
		float x = t * 8f;
		float v = x < 1f ? x - (1f - (float) Math.exp(-x))
				: 0.36787944f + (1f - (float) Math.exp(1f - x)) * (1f - 0.36787944f);
		return v * 1.0017f > 1f ? 1f : v * 1.0017f;
	}

	private final class Axis {
		static final int SCROLL = 0;
		static final int FLING = 1;
		static final int SPRING = 2;

		int mode;
		boolean finished = true;
		float start;
		float curr;
		float fin;
		float distance;
		long startTime;
		int duration;

		float velocity;
		float min;
		float max;
		float over;

		// spring: curr = bound + (x0 + (v0 + w x0) t) e^(-w t)
		float bound;
		float springStart;
		float springVelocity;
		float damping;

		void finish() {
			curr = fin;
			finished = true;
		}

		void startScroll(float from, float delta, int durationMs, long now) {
			mode = SCROLL;
			finished = delta == 0;
			start = curr = from;
			distance = delta;
			fin = from + delta;
			duration = Math.max(1, durationMs);
			startTime = now;
		}

		void fling(float from, float v, float minimum, float maximum, float overDistance, long now) {
			start = curr = fin = from;
			min = minimum;
			max = maximum;
			over = Math.max(0, overDistance);
			startTime = now;
			if (from < min || from > max) {
				springBack(from, min, max, now);
				return;
			}
			if (Math.abs(v) < MIN_FLING_VELOCITY) {
				finished = true;
				return;
			}
			mode = FLING;
			finished = false;
			velocity = v;
			float k = mDecelerationRate;
			// Time until the velocity falls below the minimum, and the distance covered by then.
			float t = (float) (Math.log(Math.abs(v) / MIN_FLING_VELOCITY) / k);
			duration = (int) (t * 1000);
			fin = from + v / k * (1f - (float) Math.exp(-k * t));
			fin = Math.max(min, Math.min(max, fin));
		}

		boolean springBack(float from, float minimum, float maximum, long now) {
			start = curr = from;
			if (from < minimum) {
				startSpring(minimum, 0, SPRING_BACK_DAMPING, now);
			} else if (from > maximum) {
				startSpring(maximum, 0, SPRING_BACK_DAMPING, now);
			} else {
				fin = from;
				finished = true;
			}
			return !finished;
		}

		void startSpring(float toBound, float v, float w, long now) {
			mode = SPRING;
			finished = false;
			bound = fin = toBound;
			springStart = curr - toBound;
			springVelocity = v;
			damping = w;
			startTime = now;
		}

		void update(long now) {
			if (finished) {
				return;
			}
			float t = (now - startTime) / 1000f;
			switch (mode) {
				case SCROLL: {
					float f = (now - startTime) / (float) duration;
					if (f >= 1f) {
						finish();
					} else {
						curr = start + distance * interpolate(f);
					}
					break;
				}
				case FLING: {
					float k = mDecelerationRate;
					float e = (float) Math.exp(-k * t);
					float position = start + velocity / k * (1f - e);
					float v = velocity * e;
					if (position < min || position > max) {
						float edge = position < min ? min : max;
						if (over <= 0) {
							// No room to run on: stop at the bound.
							curr = fin = edge;
							finished = true;
						} else {
							// Runs on past the bound and springs back; the damping is chosen so the
							// overshoot peaks at the over distance.
							curr = edge;
							startSpring(edge, v, Math.max(SPRING_BACK_DAMPING, Math.abs(v) / (over * (float) Math.E)), now);
						}
					} else if ((now - startTime) >= duration) {
						finish();
					} else {
						curr = position;
					}
					break;
				}
				default: {
					float x = (springStart + (springVelocity + damping * springStart) * t)
							* (float) Math.exp(-damping * t);
					if (t > 0.05f && Math.abs(x) < 0.5f) {
						finish();
					} else {
						curr = bound + x;
					}
					break;
				}
			}
		}
	}
}
