package com.milarix.uiengine.nodes;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.graphics.UITexture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIProgressTimerTest {
	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	/** A radial timer over a 100 x 100 sprite, in a running scene. */
	private UIProgressTimer radialTimer() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		host.run(scene);
		UIProgressTimer timer = new UIProgressTimer(new UISprite(new UITexture(new Pixmap(100, 100, Pixmap.Format.RGBA8888))));
		timer.setType(UIProgressTimer.TYPE_RADIAL);
		scene.addChild(timer);
		return timer;
	}

	@Test
	public void aRadialTimerSweepsClockwiseFromTwelveOClock() {
		UIProgressTimer timer = radialTimer();

		// a quarter ends at three o'clock: the fan is the middle, that point, the top right corner
		// and twelve o'clock
		timer.setPercentage(25);
		host.frames(1);
		assertEquals(4, timer.mVerticesCount);
		assertEquals(100, timer.mVertices[6], 1e-3f);
		assertEquals(50, timer.mVertices[7], 1e-3f);

		// three eighths end at the bottom right corner, past the top right one
		timer.setPercentage(37.5f);
		host.frames(1);
		assertEquals(5, timer.mVerticesCount);
		assertEquals(100, timer.mVertices[6], 1e-3f);
		assertEquals(0, timer.mVertices[7], 1e-3f);
	}

	@Test
	public void aMovedMidpointMovesTheCentreOfTheFan() {
		UIProgressTimer timer = radialTimer();
		timer.setPercentage(25);
		host.frames(1);

		// 30 percent still ends on the right edge, so the fan keeps its four vertices
		timer.setMidpoint(0.6f, 0.5f);
		timer.setPercentage(30);
		host.frames(1);
		assertEquals(4, timer.mVerticesCount);
		assertEquals(60, timer.mVertices[0], 1e-3f);
		assertEquals(50, timer.mVertices[1], 1e-3f);
	}
}
