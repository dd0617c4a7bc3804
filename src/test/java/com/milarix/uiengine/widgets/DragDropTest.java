/*
 * Tests drag and drop on a UIDragLayer driven by touch events. A long press on an icon starts a
 * drag through the layer, a drag view then follows the finger, and each drop target is told when
 * the drag enters, moves over and leaves it. Releasing over a target either completes the drop or
 * sends the icon home, and the source and listener log both outcomes in events. The second test
 * starts a new drag while the last drop's view is still held for its animation.
 */
package com.milarix.uiengine.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.actions.interval.UIDelayTimeAction;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;
import com.milarix.uiengine.widgets.draglayer.UIDragListener;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragDropTest {
	private EngineHost host;
	private final List<String> events = new ArrayList<String>();

	@After
	public void tearDown() {
		host.dispose();
	}

	/** A drop target that logs what it is told and accepts drops or not. */
	private class Target extends UIView implements UIDropTarget {
		/**
		 * Prefix of every entry this target logs.
		 */
		final String name;
		/**
		 * What acceptDrop returns, deciding whether a release over this target is a successful
		 * drop.
		 */
		final boolean accepts;

		Target(String name, boolean accepts, float x, float y) {
			this.name = name;
			this.accepts = accepts;
			setSize(100, 100);
			setPosition(x, y);
		}

		@Override
		public void onDrop(UIDragObject dragObject) {
			events.add(name + " drop " + dragObject.mDragInfo);
		}

		@Override
		public void onDragEnter(UIDragObject dragObject) {
			events.add(name + " enter");
		}

		@Override
		public void onDragOver(UIDragObject dragObject) {
			// Logs an over entry only if the last entry is not already this target's, so many move
			// frames over one target show as one entry.
			if (!events.get(events.size() - 1).equals(name + " over")) {
				events.add(name + " over");
			}
		}

		@Override
		public void onDragExit(UIDragObject dragObject) {
			events.add(name + " exit");
		}

		@Override
		public void onFlingToDelete(UIDragObject dragObject, Vector2 velocity) {
		}

		@Override
		public boolean acceptDrop(UIDragObject dragObject) {
			return accepts;
		}

		@Override
		public boolean isDropEnabled() {
			return true;
		}

		@Override
		public UIDropTarget getDropTargetDelegate(UIDragObject dragObject) {
			// No delegate, so drops are handled by this target itself.
			return null;
		}
	}

	/**
	 * Sends one move of the same gesture after a 20 ms real-time pause, then runs a frame so the
	 * drag layer handles it.
	 */
	private void move(float x, float y, long down) {
		EngineHost.sleep(20);
		host.touch(MotionEvent.ACTION_MOVE, x, y, down);
		host.frames(1);
	}

	@Test
	public void longPressDragsOverTargetsAndDropsOrGoesHome() {
		host = new EngineHost().start();
		final UIDragLayer dragLayer = new UIDragLayer();
		dragLayer.setSize(EngineHost.WIDTH, EngineHost.HEIGHT);
		final UICellView icon = new UICellView();
		icon.setSize(80, 80);
		icon.setPosition(100, 100);
		icon.enableTouch();
		final UIDragSource source = new UIDragSource() {
			@Override
			public boolean supportsFlingToDelete() {
				return false;
			}

			@Override
			public void onFlingToDeleteCompleted() {
			}

			@Override
			public void onDropCompleted(UIDropTarget target, UIDragObject d, boolean fling, boolean success) {
				events.add("completed " + success);
				if (!success) {
					// Back home: the item shows again in its place.
					d.mDragNode.setVisible(true);
				}
			}
		};
		// A long press on the icon picks it up.
		icon.setOnGestureListener(new UIGestureAdapter(null) {
			@Override
			public boolean onLongPress(UIInputEvent event, float x, float y) {
				return dragLayer.startDrag(icon, null, source, "icon", UIDragLayer.DRAG_ACTION_MOVE);
			}
		});
		dragLayer.addDragListener(new UIDragListener() {
			@Override
			public void onDragStart(UIDragSource s, UINode node, Object info, int action) {
				events.add("start " + info);
			}

			@Override
			public void onDragEnd() {
				events.add("end");
			}
		});
		Target accepting = new Target("A", true, 300, 500);
		Target refusing = new Target("B", false, 300, 100);
		dragLayer.addChild(icon);
		dragLayer.addChild(accepting);
		dragLayer.addChild(refusing);
		dragLayer.addDropTarget(accepting);
		dragLayer.addDropTarget(refusing);
		UIScene scene = new UIScene();
		scene.addChild(dragLayer);
		host.run(scene);

		// Press on the icon (its middle is at 100, 100 in the stage, y up) and hold.
		long down = SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, 100, 700, down);
		host.frames(1);
		// Polls up to eight times, 100 ms apart, until the long press fires and startDrag begins
		// the drag.
		for (int i = 0; i < 8 && !dragLayer.isDragging(); i++) {
			EngineHost.sleep(100);
			host.frames(1);
		}
		assertTrue(dragLayer.isDragging());
		// The picked-up icon is hidden while its drag view moves in its place.
		assertFalse(icon.isVisible());
		assertEquals("start icon", events.get(0));

		// Over A, then over B: each is told when the drag enters, moves over and leaves it.
		move(300, 400, down);
		move(340, 300, down);
		move(350, 290, down);
		move(340, 700, down);
		// The drag view is added as the layer's last child and is a different node from the icon.
		UINode dragView = dragLayer.getChildAt(dragLayer.getChildrenCount() - 1);
		assertTrue(dragView != icon && dragView.getParentNode() == dragLayer);
		assertEquals(340, dragView.getX(), 1);
		// Screen y 700 maps to stage y 100 (y up), so the drag view follows the finger to 340,
		// 100.
		assertEquals(100, dragView.getY(), 1);
		// B refuses the drop: the icon goes home.
		host.touch(MotionEvent.ACTION_UP, 340, 700, down);
		host.frames(1);
		assertEquals(List.of("start icon", "A enter", "A over", "A exit", "B enter", "B over", "B exit",
				"completed false", "end"), events);
		assertFalse(dragLayer.isDragging());
		assertTrue(icon.isVisible());
		// The failed drop removes the drag view from the layer.
		assertNull(dragView.getParentNode());

		// Picked up again and dropped on A, which takes it.
		events.clear();
		down = SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, 100, 700, down);
		host.frames(1);
		for (int i = 0; i < 8 && !dragLayer.isDragging(); i++) {
			EngineHost.sleep(100);
			host.frames(1);
		}
		move(340, 300, down);
		host.touch(MotionEvent.ACTION_UP, 340, 300, down);
		host.frames(1);
		// A is told of the exit just before the drop, which carries the drag info "icon".
		assertEquals(List.of("start icon", "A enter", "A over", "A exit", "A drop icon", "completed true", "end"), events);
		// The source only shows the icon again on failure, so after a successful drop it stays
		// hidden.
		assertFalse(icon.isVisible());
	}

	@Test
	public void aDragStartedWhileTheLastDropStillAnimatesKeepsItsView() {
		host = new EngineHost().start();
		final UIDragLayer dragLayer = new UIDragLayer();
		dragLayer.setSize(EngineHost.WIDTH, EngineHost.HEIGHT);
		final UICellView icon = new UICellView();
		icon.setSize(80, 80);
		icon.setPosition(100, 100);
		icon.enableTouch();
		final UIDragSource source = new UIDragSource() {
			@Override
			public boolean supportsFlingToDelete() {
				return false;
			}

			@Override
			public void onFlingToDeleteCompleted() {
			}

			@Override
			public void onDropCompleted(UIDropTarget target, UIDragObject d, boolean fling, boolean success) {
				d.mDragNode.setVisible(true);
			}
		};
		icon.setOnGestureListener(new UIGestureAdapter(null) {
			@Override
			public boolean onLongPress(UIInputEvent event, float x, float y) {
				return dragLayer.startDrag(icon, null, source, "icon", UIDragLayer.DRAG_ACTION_MOVE);
			}
		});
		// The drag view animates into the target for 10 s; its cleanup waits for that.
		Target target = new Target("A", true, 300, 500) {
			@Override
			public void onDrop(UIDragObject dragObject) {
				dragObject.mDeferDragViewCleanup = true;
				dragObject.mDragView.runAction(UIDelayTimeAction.obtain(10));
			}
		};
		dragLayer.addChild(icon);
		dragLayer.addChild(target);
		dragLayer.addDropTarget(target);
		UIScene scene = new UIScene();
		scene.addChild(dragLayer);
		host.run(scene);

		UINode[] dragViews = new UINode[2];
		// Two gestures over the target; only the first is released, so the second drag is still
		// going on at the end.
		for (int n = 0; n < 2; n++) {
			long down = SystemClock.uptimeMillis();
			host.touch(MotionEvent.ACTION_DOWN, 100, 700, down);
			host.frames(1);
			for (int i = 0; i < 8 && !dragLayer.isDragging(); i++) {
				EngineHost.sleep(100);
				host.frames(1);
			}
			move(340, 300, down);
			move(350, 290, down);
			// The layer's last child is the drag view of the current gesture.
			dragViews[n] = dragLayer.getChildAt(dragLayer.getChildrenCount() - 1);
			if (n == 0) {
				host.touch(MotionEvent.ACTION_UP, 350, 290, down);
				host.frames(1);
			}
		}
		// The first drop's view went when the second drag began; the second drag goes on.
		assertTrue(dragLayer.isDragging());
		// Only a few frames have passed, far less than the 10 s delay, yet the first drag view was
		// removed when the second drag began.
		assertNull(dragViews[0].getParentNode());
		assertEquals(dragLayer, dragViews[1].getParentNode());
		// The second drag view stays in the layer and follows the finger to x 350.
		assertEquals(350, dragViews[1].getX(), 1);
	}
}
