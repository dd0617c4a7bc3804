/*
 * Tests the scheduler both through a node in a running scene and on its own. The cases are
 * interval timers and per-frame updates, repeat counts and one-shot delays, a timer that removes
 * another target's tasks, and rejected arguments. Each task made by counter only bumps its slot in
 * runs, so the asserts read call counts.
 */
package com.milarix.uiengine.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.utils.UIRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
	private EngineHost host;
	private UINode node;
	/**
	 * Call counts for slot 0 and slot 1. JUnit 4 builds a new instance for each test method, so
	 * both start at zero in every test.
	 */
	private final int[] runs = new int[2];

	@Before
	public void setUp() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		node = new UINode();
		scene.addChild(node);
		host.run(scene);
	}

	@After
	public void tearDown() {
		host.dispose();
	}

	/**
	 * The task ignores its target and elapsed time and only counts its calls, so one helper serves
	 * timers and per-frame updates alike.
	 */
	private UITimerTask counter(final int slot) {
		return new UITimerTask() {
			@Override
			public void run(Object target, float elapsed) {
				runs[slot]++;
			}
		};
	}

	@Test
	public void timersAndPerFrameUpdatesRunUntilUnscheduled() {
		UITimerTask timer = counter(0);
		UITimerTask everyFrame = counter(1);
		node.schedule(timer, 0.1f);
		node.schedule(everyFrame);
		assertTrue(node.isScheduled(timer));

		// the first frame starts the clocks; then every second frame of 0.05 s fires the timer
		host.frames(11, 0.05f);
		// Eleven frames of 0.05 s: the first only starts the clocks, and the other ten add up to
		// 0.5 s. That is five 0.1 s intervals for the timer and ten calls for the per-frame
		// update.
		assertEquals(5, runs[0]);
		assertEquals(10, runs[1]);

		node.unschedule(timer);
		// This also removes the per-frame update, so the four later frames change neither count.
		node.unscheduleAllTasks();
		assertFalse(node.isScheduled(timer));
		host.frames(4, 0.05f);
		assertEquals(5, runs[0]);
		assertEquals(10, runs[1]);
	}

	@Test
	public void aTimerRunsRepeatPlusOneTimesAfterItsDelayThenLeaves() {
		UITimerTask once = counter(0);
		UITimerTask thrice = counter(1);
		node.scheduleOnce(once, 0.2f);
		node.schedule(thrice, 0.1f, 2, 0f);
		// After the clock-start frame, these frames add only 0.1 s, short of the one-shot timer's
		// 0.2 s delay.
		host.frames(3, 0.05f);
		assertEquals(0, runs[0]);
		// By now 0.6 s have passed, so the one-shot timer ran once and the other timer stopped
		// after its three runs.
		host.frames(10, 0.05f);
		assertEquals(1, runs[0]);
		assertEquals(3, runs[1]);
		assertFalse(node.isScheduled(once));
		assertFalse(node.isScheduled(thrice));
	}

	@Test
	public void aTimerMayUnscheduleTheTargetThatRunsNext() {
		// A standalone scheduler, driven only by the update calls below, with no host involved.
		final UIScheduler scheduler = new UIScheduler();
		// hash codes 1 and 2 put the two targets next to each other in the scheduler's map
		final Object first = new Object() {
			@Override
			public int hashCode() {
				return 1;
			}
		};
		final Object second = new Object() {
			@Override
			public int hashCode() {
				return 2;
			}
		};
		// Interval 0, so this timer runs on every update after the first, and each run removes
		// every task scheduled for second.
		scheduler.scheduleTimer(new UITimerTask() {
			@Override
			public void run(Object target, float elapsed) {
				runs[0]++;
				scheduler.unscheduleAllForTarget(second);
			}
		}, first, 0f, false);
		scheduler.scheduleTimer(counter(1), second, 0f, false);
		// the first update starts the clocks, the second runs the first target's timer
		scheduler.update(0.05f);
		scheduler.update(0.05f);
		assertEquals(1, runs[0]);
		// The second target's counter never runs, so a removal made inside a timer already applies
		// later in the same update.
		assertEquals(0, runs[1]);
	}

	/**
	 * Each call must throw UIRuntimeException; fail() is reached only if it returns normally.
	 */
	@Test
	public void schedulingRejectsMissingTaskTargetAndNegativeInterval() {
		UIScheduler scheduler = new UIScheduler();
		try {
			scheduler.scheduleTimer(null, node, 1f, false);
			fail();
		} catch (UIRuntimeException expected) {
		}
		try {
			scheduler.scheduleTimer(counter(0), null, 1f, false);
			fail();
		} catch (UIRuntimeException expected) {
		}
		try {
			scheduler.scheduleTimer(counter(0), node, -1f, false);
			fail();
		} catch (UIRuntimeException expected) {
		}
	}
}
