package com.milarix.uiengine.springEffect;

/**
 * Critically damped spring, the sibling of {@link UnderDampingPercent}: from a displacement x0 and
 * a speed v0 it goes back to 0 without swinging past it,
 * x(t) = (x0 + (v0 + w*x0) * t) * e^(-w*t).
 * Each getStepVal() returns x at the current time and then advances the time by one step.
 */
public class CriticalDampingPercent implements PercentageProcess {
	/** Below this (in the unit of the values, pixels for the scrollers) the spring is at rest. */
	private static final float THRESHOLD = 0.5f;

	private float startValue;
	private float velocity;
	private float omega;
	private float timeStep;
	private float elapsed;
	private float lastValue;
	private boolean going;

	/**
	 * @param distance displacement from the rest point
	 * @param speed starting speed, in value units per time unit
	 * @param timeStep time the spring advances at each getStepVal()
	 * @param damping the damping rate w; the larger, the sooner it settles
	 */
	public void set(float distance, float speed, float timeStep, float damping) {
		// Nothing to do without damping or without any displacement or speed.
		if (damping <= 0 || timeStep <= 0 || (distance == 0 && speed == 0)) {
			reset();
			return;
		}
		this.startValue = distance;
		this.velocity = speed;
		this.timeStep = timeStep;
		this.omega = damping;
		this.elapsed = 0;
		this.lastValue = distance;
		this.going = true;
	}

	@Override
	public float getStepVal() {
		if (!going) {
			return 0;
		}
		final float t = elapsed;
		float y = (float) ((startValue + (velocity + omega * startValue) * t) * Math.exp(-omega * t));
		elapsed += timeStep;
		// At rest once both the value and its change since the last step are small; the last
		// value is then exactly 0 so the caller lands on its rest point.
		if (t > 0 && Math.abs(y) < THRESHOLD && Math.abs(y - lastValue) < THRESHOLD) {
			going = false;
			y = 0;
		}
		lastValue = y;
		return y;
	}

	@Override
	public boolean isGoing() {
		return going;
	}

	@Override
	public void reset() {
		startValue = 0;
		velocity = 0;
		elapsed = 0;
		lastValue = 0;
		going = false;
	}
}
