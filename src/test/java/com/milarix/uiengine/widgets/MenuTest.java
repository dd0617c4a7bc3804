/*
 * These tests drive two menu widgets through an EngineHost under Robolectric. Each test starts a
 * host, builds a scene, feeds it touch events and frames, and records what the listeners report in
 * events. The first test uses a vertical text menu whose click handler removes the menu. The
 * others use a path menu whose items fly out along an arc from a button and fold back. Every test
 * assigns host before anything else, because tearDown disposes it after each test.
 */
package com.milarix.uiengine.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.menuview.UIMenu;
import com.milarix.uiengine.widgets.menuview.UIMenuItem;
import com.milarix.uiengine.widgets.menuview.UIMenuItemLabel;
import com.milarix.uiengine.widgets.pathmenu.UIPathItemClickedListener;
import com.milarix.uiengine.widgets.pathmenu.UIPathMenu;
import com.milarix.uiengine.widgets.pathmenu.UIPathMenuItem;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private EngineHost host;
	/**
	 * Listener callbacks append here in the order they fire. JUnit 4 makes a new instance for each
	 * test, so the list starts empty every time.
	 */
	private final List<String> events = new ArrayList<String>();

	@After
	public void tearDown() {
		host.dispose();
	}

	/** A tap at stage coordinates (y up). */
	private void tap(float x, float y) {
		// DOWN and UP share one down time, so they form one gesture. The y value is flipped from
		// stage coordinates (y up) to touch coordinates (y down): tap(30, 30) touches at HEIGHT -
		// 30.
		long down = SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, x, EngineHost.HEIGHT - y, down);
		// A frame after each event lets the engine handle it before the next event arrives. The 50
		// ms sleep spaces the press and the release apart in real time.
		host.frames(1);
		EngineHost.sleep(50);
		host.touch(MotionEvent.ACTION_UP, x, EngineHost.HEIGHT - y, down);
		host.frames(1);
	}

	private void runFor(long millis) {
		// Real time and the engine clock advance together, 20 ms and 0.02 s per frame. runFor(700)
		// gives 35 frames, since t runs 0, 20, …, 680.
		for (long t = 0; t < millis; t += 20) {
			EngineHost.sleep(20);
			host.frames(1, 0.02f);
		}
	}

	@Test
	public void aTapOnAMenuItemCallsItsHandlerAndTheMenuCloses() {
		host = new EngineHost().start();
		final UIScene scene = new UIScene();
		// A one-element array lets the anonymous listener reach the menu, which is assigned after
		// the listener is built.
		final UIMenu[] menu = new UIMenu[1];
		UIMenu.UIMenuClickListener listener = new UIMenu.UIMenuClickListener() {
			@Override
			public void onMenuItemClick(UIMenuItem item) {
				// This cast holds because both items given to this listener are UIMenuItemLabel
				// instances.
				events.add(((UIMenuItemLabel) item).getString());
				// Removing the menu from inside its own handler is what makes isRunning false in
				// the last assertion.
				menu[0].removeFromParent();
			}
		};
		UIMenuItemLabel open = new UIMenuItemLabel(new UITextLabelTTF("Open", 24), listener);
		UIMenuItemLabel close = new UIMenuItemLabel(new UITextLabelTTF("Close", 24), listener);
		menu[0] = new UIMenu(open, close);
		menu[0].setSize(EngineHost.WIDTH, EngineHost.HEIGHT);
		menu[0].alignItemsVertically();
		// The scene runs before the menu is added, and the single frame after addChild lets both
		// items start running.
		host.run(scene);
		scene.addChild(menu[0]);
		host.frames(1);
		assertTrue(open.isRunning() && close.isRunning());

		// The second item lies below the first; its middle is where alignItemsVertically put it.
		tap(close.getX() + close.getWidth() / 2, close.getY() + close.getHeight() / 2);
		// Exactly one call, from the tapped item only, and no call for the first item.
		assertEquals(Arrays.asList("Close"), events);
		assertFalse(menu[0].isRunning());
	}

	@Test
	public void thePathMenuExpandsCallsTheTappedItemAndFoldsBack() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		// tap(30, 30) is aimed at the middle of this 60 by 60 button. It assumes the button sits
		// at the stage origin.
		UISprite button = new UISprite(EngineHost.texture(Color.RED));
		button.setSize(60, 60);
		UIPathMenu menu = new UIPathMenu(button);
		List<UIPathMenuItem> items = new ArrayList<UIPathMenuItem>();
		for (int id = 0; id < 3; id++) {
			UISprite image = new UISprite(EngineHost.texture(Color.YELLOW));
			image.setSize(60, 60);
			// These ids, 0 to 2, are what the listener receives.
			items.add(new UIPathMenuItem(id, image));
		}
		menu.addItems(items);
		menu.setOnItemClickedListener(new UIPathItemClickedListener() {
			@Override
			public void onEventOccured(int id) {
				events.add("occured " + id);
			}

			@Override
			public void onEventDeferred(int id) {
				events.add("deferred " + id);
			}
		});
		scene.addChild(menu);
		host.run(scene);
		// Items stay hidden until the button opens the menu.
		assertFalse(items.get(1).isVisible());

		// A tap on the button sends the items out along the arc (0, 45 and 90 degrees, 200 out).
		tap(30, 30);
		// 35 frames of 0.02 s let the expand animation reach the final positions within 0.5.
		runFor(700);
		for (UIPathMenuItem item : items) {
			assertTrue(item.isVisible());
			assertEquals(item.getFinalX(), item.getX(), 0.5f);
			assertEquals(item.getFinalY(), item.getY(), 0.5f);
		}
		// The middle item is at 45 degrees and 200 out, so x = 200 × cos 45° ≈ 141.4. The next tap
		// at (141, 141) lands on it.
		assertEquals(141.4f, items.get(1).getX(), 0.5f);

		// A tap on the middle item plays its click, tells the listener and folds the menu back.
		tap(141, 141);
		runFor(700);
		// occured comes before deferred, both for id 1. The button taps add nothing to the list.
		assertEquals(Arrays.asList("occured 1", "deferred 1"), events);
		for (UIPathMenuItem item : items) {
			// Folded back, every item sits at (30, 30), the middle of the button.
			assertEquals(30, item.getX(), 0.5f);
			assertEquals(30, item.getY(), 0.5f);
		}
	}

	private UIPathMenuItem pathItem(int id) {
		UISprite image = new UISprite(EngineHost.texture(Color.YELLOW));
		image.setSize(60, 60);
		return new UIPathMenuItem(id, image);
	}

	private UIPathMenu pathMenu() {
		UISprite button = new UISprite(EngineHost.texture(Color.RED));
		button.setSize(60, 60);
		return new UIPathMenu(button);
	}

	@Test
	public void aCloseOnTheFoldedPathMenuLeavesItsButtonWorking() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		UIPathMenu menu = pathMenu();
		UIPathMenuItem item = pathItem(0);
		menu.addItems(Arrays.asList(item));
		scene.addChild(menu);
		host.run(scene);

		// close() is called on a menu that never opened, and the tap after it must still open the
		// menu.
		menu.close();
		tap(30, 30);
		runFor(700);
		assertTrue(item.isVisible());
		assertEquals(item.getFinalX(), item.getX(), 0.5f);
		assertEquals(item.getFinalY(), item.getY(), 0.5f);
	}

	@Test
	public void pathItemsAddedInTwoCallsAllGoOut() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		UIPathMenu menu = pathMenu();
		List<UIPathMenuItem> items = Arrays.asList(pathItem(0), pathItem(1));
		// The items are added in two calls of one item each. The assertions below expect the
		// angles to be spread over both together: the first item at 0 degrees (x 200) and the
		// second at 90 degrees (y 200).
		menu.addItems(items.subList(0, 1));
		menu.addItems(items.subList(1, 2));
		scene.addChild(menu);
		host.run(scene);

		tap(30, 30);
		runFor(700);
		// Two items lie at 0 and 90 degrees, 200 out.
		assertEquals(200, items.get(0).getX(), 0.5f);
		assertEquals(200, items.get(1).getY(), 0.5f);
	}
}
