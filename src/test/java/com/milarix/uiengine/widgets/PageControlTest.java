/*
 * These tests cover a horizontal pager, UIPageControl. start(count) fills it with cell-layout
 * pages the size of the stage and runs it in a scene on an EngineHost. Drags send MOVE events at
 * screen y 400, one frame per event. settle() then runs frames until isMoving is false, and
 * onPageSwitch calls collect in switches. The tests check drag and fling turns with a dot
 * indicator, ends, damping and loopback, the size check on addPage, snaps started from code, and
 * that each transition from UIPageTransitionFactory follows the finger and leaves every page as it
 * was. state and grid turn a page's visible state into strings, so that two states can be compared
 * with equals.
 */
package com.milarix.uiengine.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.barrels.UIBarrel;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.grid.UIGrid3D;
import com.milarix.uiengine.grid.UIGridBase;
import com.milarix.uiengine.grid.UIGridTiled3D;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.pagectrol.UIDotPageIndicator;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;
import com.milarix.uiengine.widgets.pagectrol.UIPageControlAdapter;
import com.milarix.uiengine.widgets.pagectrol.UIPageTransitionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageControlTest {
	private EngineHost host;
	/**
	 * start() assigns this, and every test calls start first.
	 */
	private UIPageControl pages;
	/**
	 * The page numbers passed to onPageSwitch, in order.
	 */
	private final List<Integer> switches = new ArrayList<Integer>();

	@After
	public void tearDown() {
		host.dispose();
	}

	private void start(int count) {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		pages = new UIPageControl();
		pages.setSize(EngineHost.WIDTH, EngineHost.HEIGHT);
		// Pages are cell grids, as the launcher's are, with two items each.
		for (int i = 0; i < count; i++) {
			// Every page is as large as the stage. addPage rejects a page whose size differs from
			// the first page's, as the 100 by 100 view further down shows.
			UICellLayout page = new UICellLayout(EngineHost.WIDTH, EngineHost.HEIGHT, 0, 0, 0, 0, 4, 4, 120, 200, 0, 0, 0, 0);
			for (int j = 0; j < 2; j++) {
				UICellView cell = new UICellView();
				cell.setLayoutParams(j, j, 1, 1);
				cell.addChild(new UISprite(EngineHost.texture(Color.BLUE)));
				page.addViewToCellLayout(cell, -1, null, true);
			}
			pages.addPage(page);
		}
		// Set before the scene runs, so the pager starts at offset 0.
		pages.setInitialPage(0);
		pages.addListener(new UIPageControlAdapter() {
			@Override
			public void onPageSwitch(UIPageControl control, int page) {
				switches.add(page);
			}
		});
		scene.addChild(pages);
		host.run(scene);
	}

	/** A drag along x in steps, stepMillis apart, lifted at the end. */
	private void drag(float fromX, float toX, int steps, long stepMillis) {
		// One down time for the whole gesture, so DOWN, each MOVE and UP belong to one touch.
		long down = SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, fromX, 400, down);
		host.frames(1);
		for (int i = 1; i <= steps; i++) {
			EngineHost.sleep(stepMillis);
			// Step i lies at fromX + (toX - fromX) × i / steps. For drag(420, 100, 10, 20) that is
			// 32 px further left every 20 ms, reaching 100 on step 10.
			host.touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, 400, down);
			host.frames(1);
		}
		// The lift happens where the last MOVE ended, so the UP adds no distance.
		host.touch(MotionEvent.ACTION_UP, toX, 400, down);
		host.frames(1);
	}

	/** Frames until the pages stop (the snap runs on the clock). */
	private void settle() {
		host.until("the pages to stop", () -> !pages.isMoving());
	}

	@Test
	public void dragAndFlingTurnThePageAndTheDotsFollow() {
		start(3);
		UITexture normal = EngineHost.texture(Color.GRAY);
		UITexture selected = EngineHost.texture(Color.WHITE);
		UIDotPageIndicator dots = new UIDotPageIndicator(new TextureRegion(normal), new TextureRegion(selected));
		// The indicator is given to the pager and also added beside it in the same parent. Its
		// children are tagged by page index, which the texture checks below rely on.
		pages.setPageIndicator(dots);
		pages.getParentNode().addChild(dots);

		// A slow drag over most of a page to the left shows the next page.
		drag(420, 100, 10, 20);
		settle();
		assertEquals(1, pages.getCurrentPage());
		assertEquals(-EngineHost.WIDTH, pages.getOffsetX(), 0.5f);
		// One switch only, to page 1.
		assertEquals(Arrays.asList(1), switches);
		assertSame(selected, ((UISprite) dots.getChildByTag(1)).getTexture());
		assertSame(normal, ((UISprite) dots.getChildByTag(0)).getTexture());

		// A short quick fling to the right goes back to the first page.
		drag(200, 260, 3, 5);
		settle();
		assertEquals(0, pages.getCurrentPage());
		assertEquals(0, pages.getOffsetX(), 0.5f);
		assertSame(selected, ((UISprite) dots.getChildByTag(0)).getTexture());
	}

	@Test
	public void pagingStopsAtTheEndsUnlessLoopbackAndShortDragsSnapBack() {
		start(3);
		// A short slow drag snaps back to the page.
		drag(300, 260, 4, 150);
		settle();
		assertEquals(0, pages.getCurrentPage());
		assertEquals(0, pages.getOffsetX(), 0.5f);

		// Past the first page the drag is damped and the page stays.
		drag(100, 400, 10, 20);
		// This is read right after the lift and before settle. A 300 px drag to the right on the
		// first page moves it by more than 0 but less than half a page.
		assertTrue(pages.getOffsetX() > 0 && pages.getOffsetX() < EngineHost.WIDTH * 0.5f);
		settle();
		assertEquals(0, pages.getCurrentPage());
		// Neither the snap-back nor the damped drag reported a switch.
		assertTrue(switches.isEmpty());

		// With loopback the page before the first is the last.
		pages.setLoopback(true);
		drag(100, 420, 10, 20);
		settle();
		// With loopback, dragging right from page 0 reaches page 2, which rests at -2 × WIDTH. Its
		// switch is the first one reported.
		assertEquals(2, pages.getCurrentPage());
		assertEquals(-2 * EngineHost.WIDTH, pages.getOffsetX(), 0.5f);
		assertEquals(Arrays.asList(2), switches);

		// Every page has the size of the first.
		UIView small = new UIView();
		small.setSize(100, 100);
		try {
			pages.addPage(small);
			fail();
		} catch (UIRuntimeException expected) {
			// The rejected page is not counted, so there are still 3 pages.
			assertEquals(3, pages.getPageCount());
		}
	}

	@Test
	public void aTurnFromCodeUsesTheChosenTransition() {
		start(3);
		// Transition effect 5 is checked by class, against a fresh instance from the factory.
		pages.setTransitionEffect(5);
		pages.snapToPage(1);
		// One frame so the snap has begun and its transition is set.
		host.frames(1);
		assertEquals(UIPageTransitionFactory.createPageTransition(5).getClass(), pages.getTransition().getClass());
		settle();
		assertEquals(1, pages.getCurrentPage());
	}

	@Test
	public void aPageSetDuringASnapStopsItAndTheNextSnapRuns() {
		start(3);
		pages.snapToPage(2);
		host.frames(1);
		// Setting the page in the middle of the snap to page 2 stops the motion at once. The snap
		// that follows must still run to page 0.
		pages.setCurrentPage(1);
		assertFalse(pages.isMoving());

		pages.snapToPage(0);
		settle();
		assertEquals(0, pages.getCurrentPage());
		assertEquals(0, pages.getOffsetX(), 0.5f);
	}

	/**
	 * Returns "no grid" for null and an empty string for other grid kinds. x and y run up to
	 * getGridNumX and getGridNumY inclusive, because a grid has one more vertex than tiles along
	 * each axis.
	 */
	private static String grid(UIGridBase grid) {
		if (grid == null) {
			return "no grid";
		}
		StringBuilder result = new StringBuilder();
		// The buffer is reused for every tile that getTile fills; Arrays.toString copies each tile
		// into the text.
		float[] tile = new float[20];
		Vector3 vertex = new Vector3();
		for (int x = 0; x <= grid.getGridNumX(); x++) {
			for (int y = 0; y <= grid.getGridNumY(); y++) {
				if (grid instanceof UIGridTiled3D && x < grid.getGridNumX() && y < grid.getGridNumY()) {
					((UIGridTiled3D) grid).getTile(x, y, tile);
					result.append(Arrays.toString(tile));
				} else if (grid instanceof UIGrid3D) {
					((UIGrid3D) grid).getVertex(x, y, vertex);
					result.append(vertex);
				}
			}
		}
		return result.toString();
	}

	/** What a transition may change on a page. */
	private static String state(UINode page) {
		// The page's position, opacity, visibility, grid and 3D transform, followed by the same
		// values for each cell, except the grid.
		Matrix4 m = page.getTransformVisual3D();
		String result = page.getX() + "," + page.getY() + "," + page.getOpacity() + "," + page.isVisible() + ","
				+ grid(page.getGrid()) + "," + Arrays.toString(m.val);
		List<String> cells = new ArrayList<String>();
		for (UINode cell : ((UICellLayout) page).getContainer().getChildren()) {
			cells.add(cell.getX() + "," + cell.getY() + "," + cell.getOpacity() + "," + cell.isVisible() + ","
					+ Arrays.toString(cell.getTransformVisual3D().val));
		}
		// A transition may change the drawing order of the cells; their order does not count.
		Collections.sort(cells);
		return result + cells;
	}

	@Test
	public void everyTransitionMovesThePagesWithTheDragAndLeavesThemInPlace() {
		start(3);
		// Page 1 has neighbours on both sides. rest holds each page's state at rest, as the
		// baseline for every transition.
		pages.setCurrentPage(1);
		List<String> rest = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			rest.add(state(pages.getPageAt(i)));
		}
		int id = 0;
		// Every id is tried until the factory returns null. The assertion after the loop expects
		// ids 0 to 30.
		while (UIPageTransitionFactory.createPageTransition(id) != null) {
			pages.setTransitionEffect(id);
			long down = SystemClock.uptimeMillis();
			// The finger goes down at 300 and moves to 260, then 200, so the drag is under way and
			// a transition is chosen before the first sample.
			host.touch(MotionEvent.ACTION_DOWN, 300, 400, down);
			host.frames(1);
			host.touch(MotionEvent.ACTION_MOVE, 260, 400, down);
			host.frames(1);
			host.touch(MotionEvent.ACTION_MOVE, 200, 400, down);
			host.frames(1);
			UIBarrel barrel = pages.getTransition();
			assertNotNull("transition " + id, barrel);
			assertEquals("transition " + id, UIPageTransitionFactory.createPageTransition(id).getClass(), barrel.getClass());
			String current = state(pages.getPageAt(1));
			String next = state(pages.getPageAt(2));
			host.touch(MotionEvent.ACTION_MOVE, 120, 400, down);
			host.frames(1);
			String moved = state(pages.getPageAt(1)) + state(pages.getPageAt(2));
			// The state at x 200 is compared with the state at x 120, across pages 1 and 2
			// together, so the transition must follow the finger.
			assertNotEquals("transition " + id + " follows the drag", current + next, moved);

			// Back to the page and still for a while, so no fling: the pages end where they were.
			for (int i = 0; i < 12; i++) {
				EngineHost.sleep(20);
				// The finger alternates between 300 and 301, 12 moves 20 ms apart (about 240 ms),
				// so the lift carries no speed.
				host.touch(MotionEvent.ACTION_MOVE, 300 + i % 2, 400, down);
				host.frames(1);
			}
			host.touch(MotionEvent.ACTION_UP, 300, 400, down);
			host.frames(1);
			settle();
			assertEquals("transition " + id, 1, pages.getCurrentPage());
			for (int i = 0; i < 3; i++) {
				// After settling, every page, including page 0 which took no part in the drag,
				// must match its state from before any transition ran.
				assertEquals("transition " + id + " page " + i, rest.get(i), state(pages.getPageAt(i)));
			}
			id++;
		}
		assertEquals(31, id);
		// A negative id gives no transition either.
		assertNull(UIPageTransitionFactory.createPageTransition(-1));
	}
}
