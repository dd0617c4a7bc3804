/*
 * Drives CriticalDampingPercent with no host. Started at 100 toward 0, each step must come closer
 * without passing 0, reach exactly 0 within 200 steps and then stop. A zero distance or zero
 * damping must leave it idle at once.
 */
package com.milarix.uiengine.springEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpringRulesTest {

	@Test
	public void criticalDampingReturnsToRestWithoutSwingingPast() {
		CriticalDampingPercent spring = new CriticalDampingPercent();
		spring.set(100f, 0f, 1f, 0.2f);
		// The first step returns the start value itself.
		float last = spring.getStepVal();
		assertEquals(100f, last, 0.001f);
		int steps = 0;
		// The 1000-step cap ends the loop even if isGoing never turns false.
		while (spring.isGoing() && steps < 1000) {
			float value = spring.getStepVal();
			assertTrue("never past the rest point", value >= 0);
			assertTrue("always closer", value <= last);
			last = value;
			steps++;
		}
		assertFalse(spring.isGoing());
		assertEquals(0f, last, 0f);
		assertTrue("settles in time", steps < 200);

		// Nothing to move, or no damping: idle at once (the scroller's IsGoing reads the same).
		spring.set(0f, 0f, 1f, 0.2f);
		assertFalse(spring.IsGoing());
		spring.set(50f, 0f, 1f, 0f);
		assertFalse(spring.isGoing());
		assertEquals(0f, spring.getStepVal(), 0f);
	}
}
