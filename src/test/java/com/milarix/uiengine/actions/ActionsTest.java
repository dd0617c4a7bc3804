/*
 * Actions run on one node through a started engine host, and their effects are read back from the
 * node after frames of 0.1 s. setUp builds the host first, then a scene holding the node, so every
 * test begins with the node at the origin on a running stage. Tests queue actions and step a fixed
 * number of frames to check a midpoint. They then call runOut to finish the actions and check
 * final values.
 */
package com.milarix.uiengine.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.actions.base.UIActionInterval;
import com.milarix.uiengine.actions.ease.UIEaseInAction;
import com.milarix.uiengine.actions.instant.UIRunnableAction;
import com.milarix.uiengine.actions.interval.UICardinalSplineByAction;
import com.milarix.uiengine.actions.interval.UICatmullRomByAction;
import com.milarix.uiengine.actions.interval.UIFadeOutAction;
import com.milarix.uiengine.actions.interval.UIMoveByAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIRepeatForeverAction;
import com.milarix.uiengine.actions.interval.UIReverseTimeAction;
import com.milarix.uiengine.actions.interval.UIRotateByAction;
import com.milarix.uiengine.actions.interval.UIScaleByAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.utils.UIPointArray;
import com.milarix.uiengine.utils.UIRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
	private static final float EPS = 0.01f;
	private EngineHost host;
	private UINode node;

	@Before
	public void setUp() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		// The node is made after start, since a node asks for the stage.
		node = new UINode();
		scene.addChild(node);
		host.run(scene);
	}

	@After
	public void tearDown() {
		host.dispose();
	}

	/** Frames of 0.1 s until the node has no running action; gives their number. */
	private int runOut() {
		int frames = 0;
		// The cap of 100 frames (10 s) ends the loop for an action that never finishes, such as a
		// repeat forever.
		while (node.getNumberOfRunningActions() > 0 && frames < 100) {
			host.frames(1, 0.1f);
			frames++;
		}
		return frames;
	}

	@Test
	public void actionsMoveScaleRotateAndFadeInSequenceAndParallelAndEndWhereTheyShould() {
		final int[] ran = new int[1];
		node.runAction(UISequenceAction.obtain(
				UIMoveToAction.obtain(0.5f, 100, 50),
				UIParallelAction.obtain(UIScaleToAction.obtain(0.5f, 2), UIRotateByAction.obtain(0.3f, 90),
						UIFadeOutAction.obtain(0.5f)),
				UIRunnableAction.obtain(new Runnable() {
					@Override
					public void run() {
						ran[0]++;
					}
				})));

		// At 0.3 s the 0.5 s move is part way done and the parallel has not begun, so x lies
		// strictly between 0 and 100 and the scale is still 1.
		host.frames(3, 0.1f);
		assertTrue(node.getX() > 0 && node.getX() < 100);
		assertEquals(1f, node.getScaleX(), EPS);

		int frames = runOut();
		// The sequence lasts 1 s in all: the 0.5 s move, then the parallel as long as its longest
		// 0.5 s child, then the instant runnable. So far fewer than 20 frames finish it.
		assertTrue(frames < 20);
		assertEquals(100, node.getX(), EPS);
		assertEquals(50, node.getY(), EPS);
		assertEquals(2, node.getScaleX(), EPS);
		assertEquals(90, node.getRotation(), EPS);
		assertEquals(0, node.getOpacity(), EPS);
		assertEquals(1, ran[0]);
	}

	@Test
	public void easedRepeatedAndReversedActions() {
		node.runAction(UIEaseInAction.obtain(UIMoveByAction.obtain(1f, 100, 0), 2));
		host.frames(6, 0.1f);
		// 25 is 100 × 0.5², an ease-in of rate 2 taken at half of its 1 s run.
		assertEquals(25, node.getX(), 1f);
		runOut();
		assertEquals(100, node.getX(), EPS);

		// Reversing the sequence reverses each step: the move becomes 10 to the left and the scale
		// by 2 becomes a scale by 0.5. So x goes from 100 to 90 and the scale from 1 to 0.5.
		node.runAction(UISequenceAction.obtain(UIMoveByAction.obtain(0.5f, 10, 0), UIScaleByAction.obtain(0.5f, 2))
				.reverse());
		runOut();
		assertEquals(90, node.getX(), EPS);
		assertEquals(0.5f, node.getScaleX(), EPS);

		// Running the move's time backwards ends where it began, so x stays at 90.
		node.runAction(UIReverseTimeAction.obtain(UIMoveByAction.obtain(0.5f, 40, 0)));
		runOut();
		assertEquals(90, node.getX(), EPS);

		node.runAction(UIRepeatForeverAction.obtain(UIRotateByAction.obtain(1f, 360)));
		host.frames(26, 0.1f);
		// 900 is two and a half turns of 360°, so the rotation adds on past 360 rather than
		// wrapping.
		assertEquals(900, node.getRotation(), 1f);
		// A repeat forever never ends on its own; it stays counted until stopAllActions removes
		// it.
		assertEquals(1, node.getNumberOfRunningActions());
		node.stopAllActions();
		assertEquals(0, node.getNumberOfRunningActions());
	}

	@Test
	public void aParallelEndsWithItsLongestChildAndMoveToHasNoReverse() {
		UIActionInterval parallel = UIParallelAction.obtain(UIMoveByAction.obtain(0.2f, 10, 0),
				UIScaleToAction.obtain(0.6f, 3));
		node.runAction(parallel);
		host.frames(5, 0.1f);
		// The 0.2 s move is done by now, but the parallel still counts as one running action until
		// its 0.6 s scale ends.
		assertEquals(10, node.getX(), EPS);
		assertEquals(1, node.getNumberOfRunningActions());
		runOut();
		assertEquals(3, node.getScaleX(), EPS);

		try {
			// A move to an absolute point has no reverse, so reverse() throws.
			UIMoveToAction.obtain(1f, 1, 1).reverse();
			fail();
		} catch (UIRuntimeException expected) {
		}
	}

	@Test
	public void aReversedSplineRunsBackThroughTheSameCorner() {
		UIPointArray points = new UIPointArray();
		points.addControlPoint(0, 0);
		points.addControlPoint(100, 0);
		points.addControlPoint(100, 100);
		UIActionInterval there = UICardinalSplineByAction.obtainSplineBy(1f, points, 0);
		node.runAction(UISequenceAction.obtain(there, (UIActionInterval) there.reverse()));

		// halfway back the node passes the corner it went through, (100, 0)
		host.frames(16, 0.1f);
		assertEquals(100, node.getX(), 10f);
		assertEquals(0, node.getY(), 10f);
		runOut();
		assertEquals(0, node.getX(), EPS);
		assertEquals(0, node.getY(), EPS);
	}

	@Test
	public void aSplineKeepsAnOutsideMoveForTheRestOfItsRun() {
		UIPointArray points = new UIPointArray();
		points.addControlPoint(0, 0);
		points.addControlPoint(100, 0);
		points.addControlPoint(100, 100);
		node.runAction(UICardinalSplineByAction.obtainSplineBy(1f, points, 0));
		host.frames(3, 0.1f);
		// The spline keeps this outside shift of 50 in y, so the node ends 50 above the spline's
		// end point (100, 100).
		node.setPosition(node.getX(), node.getY() + 50);
		host.frames(2, 0.1f);
		runOut();
		assertEquals(100, node.getX(), EPS);
		assertEquals(150, node.getY(), EPS);
	}

	@Test
	public void aCatmullRomPathRunBackwardsRetracesItsPoints() {
		UIPointArray points = new UIPointArray();
		points.addControlPoint(0, 0);
		points.addControlPoint(100, 0);
		points.addControlPoint(100, 100);
		UICatmullRomByAction path = UICatmullRomByAction.obtain(1f, points);
		node.runAction(UISequenceAction.obtain(path, path.reverse()));
		// After the first 1 s run the node sits on the last point, (100, 100).
		host.frames(11, 0.1f);
		assertEquals(100, node.getX(), 1f);
		assertEquals(100, node.getY(), 1f);
		// half way back the node passes the middle point again
		host.frames(5, 0.1f);
		assertEquals(100, node.getX(), 1f);
		assertEquals(0, node.getY(), 1f);
		runOut();
		assertEquals(0, node.getX(), EPS);
		assertEquals(0, node.getY(), EPS);
	}
}
