/*
 * Tests placement in a 4 x 4 cell layout of 100-unit cells. An item is placed or refused, the free
 * area nearest a point is found, and an item dropped on another pushes it aside. Drag-over moves
 * are only temporary and are undone by revertTempState, and an item that may not move blocks the
 * drop. The listener logs each committed move in moves as "fromX,fromY>toX,toY".
 */
package com.milarix.uiengine.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.widgets.celllayout.UICellItemLocationChangedListener;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {
	private EngineHost host;
	private UICellLayout layout;
	private final List<String> moves = new ArrayList<String>();

	@Before
	public void setUp() {
		host = new EngineHost().start();
		// 4 by 4 cells of 100, cell (0, 0) at the lower left.
		layout = new UICellLayout(400, 400, 0, 0, 0, 0, 4, 4, 100, 100, 0, 0, 0, 0);
		layout.setItemLocationChangedListener(new UICellItemLocationChangedListener() {
			@Override
			public void onItemLocationChanged(UICellView child, int fromX, int fromY, int toX, int toY) {
				moves.add(fromX + "," + fromY + ">" + toX + "," + toY);
			}
		});
		UIScene scene = new UIScene();
		scene.addChild(layout);
		host.run(scene);
	}

	@After
	public void tearDown() {
		host.dispose();
	}

	private UICellView item(int x, int y, int spanX, int spanY) {
		UICellView view = new UICellView();
		view.setLayoutParams(x, y, spanX, spanY);
		return view;
	}

	@Test
	public void placesFindsRoomAndPushesItemsAside() {
		UICellView wide = item(0, 0, 2, 1);
		assertTrue(layout.addViewToCellLayout(wide, -1, "wide", true));
		// A span of 2 covers columns 0 and 1 only.
		assertTrue(layout.isOccupied(1, 0));
		assertFalse(layout.isOccupied(2, 0));
		assertSame(wide, layout.getChildAt(1, 0));
		// The item sits at the centre of its area: columns 0 to 1 span 0 to 200, centre 100; row 0
		// spans 0 to 100, centre 50.
		assertEquals(100, wide.getX(), 0);
		assertEquals(50, wide.getY(), 0);
		// An occupied spot or one reaching out of the grid is refused.
		assertFalse(layout.addViewToCellLayout(item(1, 0, 1, 1), -1, null, true));
		assertFalse(layout.addViewToCellLayout(item(3, 3, 2, 1), -1, null, true));
		// Both refused items stay out of the container.
		assertEquals(1, layout.getContainer().getChildrenCount());

		// The free area nearest to a point over the wide item is the cell above it.
		int[] cell = layout.findNearestArea(60, 50, 1, 1, 1, 1, null, false, null, null, null);
		assertArrayEquals(new int[] {0, 1}, cell);

		// Dropping an item onto another one moves the other to the free cell nearest to it.
		UICellView other = item(2, 0, 1, 1);
		layout.addViewToCellLayout(other, -1, null, true);
		UICellView dragged = item(3, 3, 1, 1);
		layout.addViewToCellLayout(dragged, -1, null, true);
		layout.prepareChildForDrag(dragged);
		int[] span = new int[2];
		// Dropping at 250, 50 lands on cell 2, 0, where other sits; other goes to 3, 0, the
		// nearest free cell, and the result is the 1 x 1 area at 2, 0.
		cell = layout.createArea(250, 50, 1, 1, 1, 1, dragged, null, span, UICellLayout.MODE_ON_DROP);
		assertArrayEquals(new int[] {2, 0}, cell);
		assertArrayEquals(new int[] {1, 1}, span);
		assertEquals(3, other.mCellX);
		assertEquals(0, other.mCellY);
		// The push is a committed move, so the listener reports it once.
		assertEquals(List.of("2,0>3,0"), moves);
		dragged.setLayoutParams(cell[0], cell[1], 1, 1);
		layout.onDropChild(dragged);
		assertTrue(dragged.mDropped);
		assertSame(dragged, layout.getChildAt(2, 0));
		// Dropping frees the dragged item's old cell 3, 3.
		assertFalse(layout.isOccupied(3, 3));
		host.frames(20);
		// Column 3 spans 300 to 400, so other's x reaches its centre, 350, within the 20 frames.
		assertEquals(350, other.getX(), 0);
	}

	@Test
	public void dragOverMovesItemsOnlyForShowAndItemsThatMayNotMoveBlock() {
		UICellView other = item(1, 1, 1, 1);
		layout.addViewToCellLayout(other, -1, null, true);
		UICellView dragged = item(0, 0, 1, 1);
		layout.addViewToCellLayout(dragged, -1, null, true);
		layout.prepareChildForDrag(dragged);

		// Dragging over 150, 150 targets cell 1, 1, which other occupies.
		int[] cell = layout.createArea(150, 150, 1, 1, 1, 1, dragged, null, null, UICellLayout.MODE_DRAG_OVER);
		assertArrayEquals(new int[] {1, 1}, cell);
		assertEquals(1, other.mCellX);
		// Drag-over only moves other's temporary cell; its committed cell stays 1, 1.
		assertTrue(other.mTmpCellX != 1 || other.mTmpCellY != 1);
		layout.revertTempState();
		assertEquals(1, other.mTmpCellX);
		assertEquals(1, other.mTmpCellY);
		assertTrue(layout.isOccupied(1, 1));
		// After prepareChildForDrag, the dragged item's own cell 0, 0 reads as free.
		assertFalse(layout.isOccupied(0, 0));
		// No listener call, since nothing was committed.
		assertTrue(moves.isEmpty());

		other.setCanReorder(false);
		cell = layout.createArea(150, 150, 1, 1, 1, 1, dragged, null, null, UICellLayout.MODE_ON_DROP);
		// With other unable to move, the occupied cell cannot be cleared, so the drop finds no
		// area and returns -1, -1.
		assertArrayEquals(new int[] {-1, -1}, cell);
		assertTrue(moves.isEmpty());
	}
}
