package com.milarix.uiengine.springEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class SpringRulesTest {

	@Test
	public void criticalDampingReturnsToRestWithoutSwingingPast() {
		CriticalDampingPercent spring = new CriticalDampingPercent();
		spring.set(100f, 0f, 1f, 0.2f);
		float last = spring.getStepVal();
		assertEquals(100f, last, 0.001f);
		int steps = 0;
		while (spring.isGoing() && steps < 1000) {
			float value = spring.getStepVal();
			assertTrue("never past the rest point", value >= 0);
			assertTrue("always closer", value <= last);
			last = value;
			steps++;
		}
		assertFalse(spring.isGoing());
		assertEquals(0f, last, 0f);
		assertTrue("settles in time", steps < 200);

		// Nothing to move, or no damping: idle at once (the scroller's IsGoing reads the same).
		spring.set(0f, 0f, 1f, 0.2f);
		assertFalse(spring.IsGoing());
		spring.set(50f, 0f, 1f, 0f);
		assertFalse(spring.isGoing());
		assertEquals(0f, spring.getStepVal(), 0f);
	}

	@Test
	public void dragPastTheStartSpringsBackAndTheFarColumnTrails() {
		final float[] x = new float[2];
		ArrayList<CellSpringInfo> infos = new ArrayList<CellSpringInfo>();
		for (int i = 0; i < 2; i++) {
			final int index = i;
			CellSpringInfo info = new CellSpringInfo();
			info.mCellx = i * 3; // columns 0 and 3
			info.mSpringInfoCallBack = new CellSpringInfoCallBack() {
				@Override
				public void setValue(float dis, float dir) {
					x[index] = dis;
				}
			};
			infos.add(info);
		}
		// 6 columns of 100 with no gap in a 300 wide area: the content may scroll by 300.
		CellSpringScroller scroller = new CellSpringScroller(infos, false, true, 300, 400, 100, 100, 1, 6, 6, 1, 0, 0, 0, 0);
		scroller.update();
		scroller.getData();
		assertEquals(50f, x[0], 0.01f);
		assertEquals(350f, x[1], 0.01f);

		assertTrue(scroller.touchDown(50, 10, 0, 0));
		scroller.touchDragged(150, 10, 0);
		scroller.update();
		scroller.getData();
		// Past the start the content follows at half speed; the touched column leads.
		assertEquals(50f, scroller.getOffset(), 0.01f);
		assertTrue(x[0] - 50f > x[1] - 350f);
		assertTrue(x[1] > 350f);

		scroller.touchUp(150, 10, 0, 0);
		int frames = 0;
		while (scroller.isMoving() && frames < 600) {
			scroller.update();
			frames++;
		}
		scroller.getData();
		assertFalse(scroller.isMoving());
		assertEquals(0f, scroller.getOffset(), 0f);
		assertEquals(50f, x[0], 0.01f);
		assertEquals(350f, x[1], 0.01f);
	}
}
