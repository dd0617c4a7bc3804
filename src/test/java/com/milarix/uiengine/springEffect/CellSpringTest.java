package com.milarix.uiengine.springEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellSpringTest {
	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	@Test
	public void cellsTrailTheDragSpringBackAndSettle() {
		host = new EngineHost().start();
		// Six columns of 100 in a 480 wide view, items in the first and the last column.
		UICellLayout layout = new UICellLayout(600, 200, 0, 0, 0, 0, 6, 1, 100, 200, 0, 0, 0, 0);
		final ArrayList<UICellView> cells = new ArrayList<UICellView>();
		for (int column : new int[] {0, 5}) {
			UICellView cell = new UICellView();
			cell.setLayoutParams(column, 0, 1, 1);
			layout.addViewToCellLayout(cell, -1, null, true);
			cells.add(cell);
		}
		final SpringPhys phys = new CellViewSpringPhys(cells, false, true, EngineHost.WIDTH, 200, 100, 200, 1, 6, 6, 1,
				0, 0, 0, 0);
		// As the config center does: the physics runs before each frame is drawn.
		UIView container = new UIView() {
			@Override
			public void beforeRender() {
				super.beforeRender();
				phys.update();
				phys.applyPositions();
			}
		};
		container.addChild(layout);
		UIScene scene = new UIScene();
		scene.addChild(container);
		host.run(scene);
		assertEquals(50, cells.get(0).getX(), 0.01f);
		assertEquals(550, cells.get(1).getX(), 0.01f);

		// Dragged 100 to the right: past the start the content follows at half speed, the column
		// under the finger leads and the far one trails.
		phys.touchDown(50, 100, 0, 0);
		phys.touchDragged(150, 100, 0);
		host.frames(1);
		float near = cells.get(0).getX() - 50;
		float far = cells.get(1).getX() - 550;
		assertTrue(near > far && far > 0);
		host.frames(30);
		assertEquals(100, cells.get(0).getX(), 0.5f);
		assertEquals(600, cells.get(1).getX(), 0.5f);

		// Let go: the content springs back to its start and every cell settles in its place.
		phys.touchUp(150, 100, 0, 0);
		host.frames(300);
		assertEquals(50, cells.get(0).getX(), 0.01f);
		assertEquals(550, cells.get(1).getX(), 0.01f);
	}
}
