/*
 * Tests the pressed look and the gesture callbacks of ButtonWidget and PaddedButton. A
 * PaddedButton made of two colour nodes shows only its pressed node while a finger is down, and
 * reports a tap as a click and a held press as a long press. A text ButtonWidget reports a tap as
 * a click. Touches go through EngineHost in screen coordinates, and a frame is run after each one
 * so the scene handles it; listen records each callback in seen. A second test checks that setting
 * the same padding twice adds it only once.
 */
package com.milarix.engine.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.milarix.engine.framework.widget.listener.LongPressListener;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ButtonTest {
	private EngineHost host;
	/**
	 * The gestures each button reported, in order, prefixed by that button's name.
	 */
	private final List<String> seen = new ArrayList<String>();

	@After
	public void tearDown() {
		host.dispose();
	}

	/**
	 * Each button gets both listeners, so the single list shows which button got which gesture.
	 */
	private void listen(ButtonWidget button, final String name) {
		button.setOnClickListener(new UIClickListener() {
			@Override
			public void onClick(UIView view, UIInputEvent event) {
				seen.add(name + ".click");
			}
		});
		button.setOnLongPressListener(new LongPressListener() {
			@Override
			public void onLongPress(UIView view, UIInputEvent event) {
				seen.add(name + ".longPress");
			}
		});
	}

	@Test
	public void buttonsShowThePressedStateAndReportTapsAndLongPresses() throws Exception {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		UIColorView normal = new UIColorView(Color.GREEN);
		UIColorView pressed = new UIColorView(Color.YELLOW);
		// the node button: a padded button made of two nodes
		PaddedButton nodeButton = new PaddedButton(normal, pressed);
		nodeButton.setSize(100, 100);
		nodeButton.setPosition(50, 50);
		ButtonWidget textButton = new ButtonWidget("OK", 20);
		textButton.setPosition(300, 50);
		listen(nodeButton, "node");
		listen(textButton, "text");
		scene.addChild(nodeButton);
		scene.addChild(textButton);
		host.run(scene);

		long down = android.os.SystemClock.uptimeMillis();
		// Screen point (100, 700) falls inside the node button's 100-pixel square at scene
		// position (50, 50).
		host.touch(MotionEvent.ACTION_DOWN, 100, 700, down);
		host.frames(1);
		assertTrue(pressed.isVisible());
		assertFalse(normal.isVisible());
		// The up event reuses the down time, so the engine treats it as the same gesture.
		host.touch(MotionEvent.ACTION_UP, 100, 700, down);
		host.frames(1);
		assertTrue(normal.isVisible());
		assertFalse(pressed.isVisible());

		down = android.os.SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, 100, 700, down);
		host.frames(1);
		// The test sleeps in real time because the long press is timed by the clock, and the two
		// frames after it let the long press fire while the finger is still down.
		Thread.sleep(700);
		host.frames(2);
		host.touch(MotionEvent.ACTION_UP, 100, 700, down);
		host.frames(1);

		float x = 300 + textButton.getWidth() / 2;
		// Screen y runs the other way from scene y, so 750 minus half the height aims at the
		// centre of a button whose bottom sits at scene y 50.
		float y = 750 - textButton.getHeight() / 2;
		down = android.os.SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, x, y, down);
		host.frames(1);
		host.touch(MotionEvent.ACTION_UP, x, y, down);
		host.frames(1);

		// Only three entries are expected, so releasing after a long press must not also report a
		// click.
		assertEquals("[node.click, node.longPress, text.click]", seen.toString());
	}

	@Test
	public void paddingIsAddedToTheLabelSizeOnce() {
		host = new EngineHost().start();
		PaddedButton button = new PaddedButton("Open", 20, null, null);
		// Before any padding, width and height hold the label's own size.
		float labelWidth = button.width;
		float labelHeight = button.height;

		button.setPadding(5, 5, 10, 10);
		// The call is made twice to show that padding replaces the old value: the two 10s add 20
		// to the width and the two 5s add 10 to the height, not double that.
		button.setPadding(5, 5, 10, 10);
		assertEquals(labelWidth + 20, button.getWidth(), 0.01f);
		assertEquals(labelHeight + 10, button.getHeight(), 0.01f);
	}
}
