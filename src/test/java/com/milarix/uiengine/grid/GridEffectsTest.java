/*
 * Runs grid actions and grid transitions on a live scene and inspects the grid vertices directly.
 * setUp starts the engine host and runs an empty scene, and view() adds a 200 x 100 node to it.
 * Each test advances time with host.frames and then checks the deformation, the texture
 * coordinates, the opacity or the scene that ends up running.
 */
package com.milarix.uiengine.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.actions.grid.UIGrid3DPageTurnAction;
import com.milarix.uiengine.actions.grid.UIGrid3DRippleAction;
import com.milarix.uiengine.actions.grid.UIGrid3DWaterRippleAction;
import com.milarix.uiengine.actions.grid.UIGridStopAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.transitions.UITransitionPageTurn;
import com.milarix.uiengine.transitions.UITransitionSuck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridEffectsTest {
	private EngineHost host;
	private UIScene scene;

	@Before
	public void setUp() {
		host = new EngineHost().start();
		scene = new UIScene();
		host.run(scene);
	}

	@After
	public void tearDown() {
		host.dispose();
	}

	private UIView view() {
		UIView view = new UIView();
		view.setSize(200, 100);
		scene.addChild(view);
		return view;
	}

	@Test
	public void aGridActionDeformsTheNodeThenTheStopRestoresIt() {
		UIView view = view();
		// a ripple of radius 80 around the middle of the node, on a 4 x 4 grid
		view.runAction(UISequenceAction.obtain(UIGrid3DRippleAction.obtain(1f, 4, 4, 100, 50, 80, 2, 10),
				UIGridStopAction.obtain()));
		// Fifteen frames are early in the one-second ripple, so the grid is still deforming.
		host.frames(15);

		UIGrid3D grid = (UIGrid3D) view.getGrid();
		assertTrue(grid.isActive());
		Vector3 original = new Vector3(), moved = new Vector3();
		// On a 4 x 4 grid over 200 x 100, vertex (2,2) sits at 2/4 * 200 = 100 and 2/4 * 100 = 50,
		// the ripple's centre.
		grid.getOriginalVertex(2, 2, original);
		grid.getVertex(2, 2, moved);
		assertEquals(100, original.x, 1e-4f);
		assertEquals(50, original.y, 1e-4f);
		assertEquals(0, original.z, 0f);
		assertNotEquals(0, moved.z, 1e-3f);
		// the corners are out of the ripple's reach
		grid.getVertex(0, 0, moved);
		assertEquals(0, moved.z, 0f);

		// After these frames the sequence reaches UIGridStopAction. The node keeps the same grid
		// object, but the grid is switched off.
		host.frames(60);
		assertSame(grid, view.getGrid());
		assertFalse("the node draws itself again", grid.isActive());
	}

	@Test
	public void waterRippleOffsetsTheTextureUntilStopped() {
		UIView view = view();
		UIGrid3DWaterRippleAction ripple = UIGrid3DWaterRippleAction.obtain(8, 8, 4, 4, 3);
		view.runAction(ripple);
		host.frames(10);

		UIGrid3D grid = (UIGrid3D) view.getGrid();
		boolean offset = false;
		// Only inner vertices 1..7 are scanned, and the loop stops at the first one whose uv is
		// displaced.
		for (int i = 1; i < 8 && !offset; i++) {
			for (int j = 1; j < 8 && !offset; j++) {
				// the uv the grid draws with, at offset 3 of the vertex
				int idx = (j + 9 * i) * UIGrid3D.VERTEX_SIZE + 3;
				offset = Math.abs(grid.mTransformedVertices[idx] - i / 8f) > 1e-4f
						|| Math.abs(grid.mTransformedVertices[idx + 1] - j / 8f) > 1e-4f;
			}
		}
		assertTrue("some inner vertex samples off its grid point", offset);
		assertFalse(ripple.isDone());

		view.stopAction(ripple);
		// One more frame lets the stop take effect while the host is still running.
		host.frames(1);
	}

	@Test
	public void aPageTurnKeepsTheOpacityOfAHalfTransparentNode() {
		UIView view = view();
		view.setOpacity(0.5f);
		view.runAction(UIGrid3DPageTurnAction.obtain(1f, 4, 4));
		host.frames(3);
		// The page turn must draw through the grid without changing the node's opacity of 0.5.
		assertEquals(0.5f, view.getOpacity(), 1e-6f);
	}

	@Test
	public void pageTurnAndSuckTransitionsHandOverTheScene() {
		UIStage stage = UIStage.getInstance();
		UIScene second = new UIScene();
		stage.replaceScene(new UITransitionPageTurn(0.5f, second, true));
		// Twelve frames with the 0.1 argument must carry the 0.5 transition to its end, because
		// the new scene is then the running one.
		host.frames(12, 0.1f);
		assertSame(second, stage.getRunningScene());

		UIScene third = new UIScene();
		stage.replaceScene(new UITransitionSuck(0.5f, third, false, 10, 10));
		host.frames(12, 0.1f);
		assertSame(third, stage.getRunningScene());
		// Replacing the scene a second time stops the scene the first transition installed.
		assertFalse(second.isRunning());
	}
}
