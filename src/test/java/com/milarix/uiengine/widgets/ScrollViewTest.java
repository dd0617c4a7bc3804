package com.milarix.uiengine.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.events.UIClickListener;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.scrollable.UIScrollView;
import com.milarix.uiengine.widgets.scrollable.UIScrollViewListener;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewTest {
	private EngineHost host;
	private UIScrollView view;
	private int startFlings;
	private int endFlings;
	private int offsetChanges;
	private int clickedRow = -1;
	private int updates;

	@After
	public void tearDown() {
		host.dispose();
	}

	/**
	 * A view 400 high over ten rows of 100 (110 apart): 690 to scroll, 100 more past the ends. Rows
	 * are clickable views as wide as the view.
	 */
	private void start() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		view = new UIScrollView() {
			@Override
			protected void updateFling() {
				updates++;
				super.updateFling();
			}
		};
		view.setVertical(true);
		view.setOverY(100);
		view.setSize(EngineHost.WIDTH, 400);
		for (int i = 0; i < 10; i++) {
			final int index = i;
			UIView row = new UIView();
			row.setSize(EngineHost.WIDTH, 100);
			row.setPosition(0, i * 110);
			row.enableTouch();
			row.setOnClickListener(new UIClickListener() {
				@Override
				public void onClick(UIView clicked, UIInputEvent event) {
					clickedRow = index;
				}
			});
			view.addScrollableChild(row);
		}
		view.setListener(new UIScrollViewListener() {
			@Override
			public void onStartFling(UIScrollView scrollView) {
				startFlings++;
			}

			@Override
			public void onEndFling(UIScrollView scrollView) {
				endFlings++;
			}

			@Override
			public void onScrollOffsetChanged(UIScrollView scrollView) {
				offsetChanges++;
			}
		});
		scene.addChild(view);
		host.run(scene);
	}

	/** A drag along y (screen coordinates, down is positive) in steps, then a still finger or not. */
	private void drag(float fromY, float toY, int steps, long stepMillis, boolean holdBeforeLift) {
		long down = SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, 200, fromY, down);
		host.frames(1);
		for (int i = 1; i <= steps; i++) {
			EngineHost.sleep(stepMillis);
			host.touch(MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / steps, down);
			host.frames(1);
		}
		if (holdBeforeLift) {
			EngineHost.sleep(300);
		}
		host.touch(MotionEvent.ACTION_UP, 200, toY, down);
		host.frames(1);
	}

	private void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			EngineHost.sleep(10);
			host.frames(1);
		}
	}

	@Test
	public void dragFlingOverscrollAndSpringBack() {
		start();
		assertEquals(0, view.getOffsetY(), 0.5f);

		// Dragging up moves the content up one for one and tells the listener.
		drag(700, 500, 10, 30, true);
		assertEquals(200, view.getOffsetY(), 1f);
		assertTrue(offsetChanges >= 10);
		// Lifted after holding still, the content stays about where the finger left it.
		runFor(500);
		assertEquals(200, view.getOffsetY(), 10f);
		assertEquals(startFlings, endFlings);

		// A quick flick flings on, slows down and ends.
		int flings = startFlings;
		drag(700, 600, 3, 10, false);
		assertEquals(flings + 1, startFlings);
		float afterFinger = view.getOffsetY();
		runFor(2500);
		assertEquals(startFlings, endFlings);
		assertTrue(view.getOffsetY() > afterFinger + 50);
		assertTrue(view.getOffsetY() <= 690 + 0.5f);

		// Back to the top and 300 past it: the content goes no further than 100 over and springs back.
		view.setOffsetY(0);
		drag(450, 750, 10, 30, true);
		assertEquals(-100, view.getOffsetY(), 1f);
		runFor(800);
		assertEquals(0, view.getOffsetY(), 1f);
	}

	@Test
	public void aTapReachesTheRowUnderItAlsoAfterScrolling() {
		start();
		// Screen y 450 is view y 350: row 9 at the top, until a drag of 200 brings row 7 there.
		tap(200, 450);
		assertEquals(9, clickedRow);
		drag(700, 500, 10, 30, true);
		tap(200, 450);
		assertEquals(7, clickedRow);
	}

	@Test
	public void scrollUpdatesStopOnceTheContentHasSprungBack() {
		start();
		// At the end and 300 past it, then back to the end.
		view.setOffsetY(690);
		drag(750, 450, 10, 30, true);
		assertEquals(790, view.getOffsetY(), 1f);
		runFor(800);
		assertEquals(690, view.getOffsetY(), 1f);
		int before = updates;
		runFor(300);
		assertEquals(before, updates);
	}

	private void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, x, y, down);
		host.frames(1);
		host.touch(MotionEvent.ACTION_UP, x, y, down);
		host.frames(1);
	}
}
