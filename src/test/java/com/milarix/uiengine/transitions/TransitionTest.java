/*
 * Replaces a running scene with a second one through a fade transition, advancing the host frame
 * by frame. The test checks that the transition is the running scene meanwhile and that the second
 * scene then takes over while the first stops.
 */
package com.milarix.uiengine.transitions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionTest {
	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	@Test
	public void oneSceneReplacesAnotherThroughATransition() {
		host = new EngineHost().start();
		UIScene first = new UIScene();
		UIScene second = new UIScene();
		host.run(first);
		UIStage stage = UIStage.getInstance();

		// The fade lasts 0.5 s and leads to second.
		UITransitionFadeTR transition = new UITransitionFadeTR(0.5f, second);
		stage.replaceScene(transition);
		// After one 0.1 s frame the transition itself is running, and the incoming scene is
		// already running inside it.
		host.frames(1, 0.1f);
		assertSame(transition, stage.getRunningScene());
		assertTrue(second.isRunning());

		// Ten more frames add 1 s, well past the 0.5 s fade.
		host.frames(10, 0.1f);
		assertSame(second, stage.getRunningScene());
		assertTrue(second.isRunning() && second.isVisible());
		assertFalse(first.isRunning());
	}
}
