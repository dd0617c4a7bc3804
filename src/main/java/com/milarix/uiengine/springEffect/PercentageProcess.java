package com.milarix.uiengine.springEffect;

import com.milarix.uiengine.widgets.scrollable.percentageProcess;

/**
 * Polled stepwise value of the spring effects: while isGoing(), each getStepVal() gives the next
 * value. The scrollable package knows the same contract as {@link percentageProcess}, spelt
 * IsGoing(); every PercentageProcess is also one of those.
 */
public interface PercentageProcess extends percentageProcess {
	boolean isGoing();

	void reset();

	float getStepVal();

	@Override
	default boolean IsGoing() {
		return isGoing();
	}
}
