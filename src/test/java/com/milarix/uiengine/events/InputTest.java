/*
 * Touches and keys are sent through the host's view to views on a stage. The listeners' calls are
 * logged by name into seen, and the tests compare the order of its entries. view makes a square
 * touchable view that logs clicks and back-key presses; press sends a down and an up at one screen
 * point, with a frame after each. The last test checks that an event fired from inside a listener
 * leaves the event being dispatched intact.
 */
package com.milarix.uiengine.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private EngineHost host;
	private final List<String> seen = new ArrayList<String>();
	private float flingVelocityX;

	@After
	public void tearDown() {
		host.dispose();
	}

	private UIView view(float x, float y, float size, final String name) {
		UIView view = new UIView() {
			@Override
			public void onKeyBackDown() {
				seen.add(name + ".backDown");
			}
		};
		view.setSize(size, size);
		view.setPosition(x, y);
		view.enableTouch();
		view.setOnClickListener(new UIClickListener() {
			@Override
			public void onClick(UIView v, UIInputEvent event) {
				seen.add(name + ".click");
			}
		});
		return view;
	}

	private void press(float x, float y) {
		long down = android.os.SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, x, y, down);
		host.frames(1);
		host.touch(MotionEvent.ACTION_UP, x, y, down);
		host.frames(1);
	}

	@Test
	public void touchesReachTheHitViewsListenersAndKeysReachKeypadListeners() throws Exception {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		// This view covers stage 0 to 480 on both axes (screen y 320 to 800) and is added before
		// the button, so it lies under it.
		UIView back = view(0, 0, 480, "back");
		// stage (50..150, 50..150) is screen x 50..150, y 650..750
		UIView button = view(50, 50, 100, "button");
		button.setOnTouchListener(new UITouchListener() {
			@Override
			public boolean onTouchDown(UIView v, UIInputEvent event) {
				seen.add("button.down");
				return true;
			}

			@Override
			public void onTouchDragged(UIView v, UIInputEvent event) {
			}

			@Override
			public void onTouchUp(UIView v, UIInputEvent event) {
				seen.add("button.up");
			}

			@Override
			public void onTouchCancelled(UIView v, UIInputEvent event) {
			}
		});
		button.setOnGestureListener(new UIGestureAdapter() {
			@Override
			public void onTap(UIInputEvent event, float localX, float localY, int count, int b) {
				seen.add("button.tap");
			}

			@Override
			public boolean onLongPress(UIInputEvent event, float localX, float localY) {
				seen.add("button.longPress");
				return true;
			}

			@Override
			public void onFling(UIInputEvent event, float velocityX, float velocityY, int b) {
				seen.add("button.fling");
				flingVelocityX = velocityX;
			}
		});
		scene.addChild(back);
		scene.addChild(button);
		host.run(scene);

		press(100, 700);
		// The click comes between the touch listener's down and up, and the tap comes last.
		assertEquals("[button.down, button.click, button.up, button.tap]", seen.toString());

		seen.clear();
		press(400, 700);
		// Screen (400, 700) is stage (400, 100), inside back but right of the button, so only
		// back's click fires.
		assertEquals("[back.click]", seen.toString());

		seen.clear();
		long down = android.os.SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, 100, 700, down);
		host.frames(1);
		// This waits in real time because libGDX's Timer runs the long press on its own thread by
		// the real clock; the frames after it run what it handed on.
		Thread.sleep(700);
		host.frames(2);
		host.touch(MotionEvent.ACTION_UP, 100, 700, down);
		host.frames(1);
		assertTrue(seen.toString(), seen.contains("button.longPress"));
		// The long press keeps at least one of click and tap from firing on release.
		assertTrue(seen.toString(), !seen.contains("button.click") || !seen.contains("button.tap"));

		seen.clear();
		down = android.os.SystemClock.uptimeMillis();
		// libGDX stamps touches with the clock, which Robolectric moves on in SystemClock.sleep
		host.touch(MotionEvent.ACTION_DOWN, 60, 700, down);
		android.os.SystemClock.sleep(10);
		host.touch(MotionEvent.ACTION_MOVE, 100, 700, down);
		android.os.SystemClock.sleep(10);
		host.touch(MotionEvent.ACTION_MOVE, 140, 700, down);
		android.os.SystemClock.sleep(10);
		host.touch(MotionEvent.ACTION_UP, 140, 700, down);
		host.frames(1);
		assertTrue(seen.toString(), seen.contains("button.fling"));
		assertTrue("vx=" + flingVelocityX, flingVelocityX > 0);

		seen.clear();
		// Only a view with the keypad enabled gets key events, so the back key reaches the button
		// and not back.
		button.enableKeypad();
		host.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.frames(2);
		assertEquals("[button.backDown]", seen.toString());
	}

	@Test
	public void anEventFiredFromAListenerLeavesTheOuterEventsBubbling() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		UIView parent = new UIView();
		final UIView child = new UIView();
		final UIView other = new UIView();
		parent.addChild(child);
		scene.addChild(parent);
		scene.addChild(other);
		host.run(scene);
		child.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				// This is fired while the child's event is being handled; other is not under
				// parent, so its event never reaches parent's listener.
				other.fire(new Event());
				return false;
			}
		});
		parent.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				seen.add("parent got " + (event.getTarget() == child ? "child's" : "other's"));
				return false;
			}
		});

		child.fire(new Event());
		// A single entry whose target is still child shows that the nested event did not replace
		// the outer one.
		assertEquals("[parent got child's]", seen.toString());
	}
}
