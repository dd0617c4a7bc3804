/*
 * Adapts a list of cell views to SpringPhys by passing each cell's grid position and span to a
 * CellSpringScroller, which then drives the cells. Each cell gets a callback that writes the
 * scroller's computed offset back into that cell's position. Input, update and applyPositions
 * calls all go unchanged to the scroller.
 */
package com.milarix.uiengine.springEffect;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.widgets.celllayout.UICellView;

import java.util.ArrayList;

public class CellViewSpringPhys implements SpringPhys{
	CellSpringScroller						scroller;
	
	private ArrayList<CellSpringInfo> 		springInfos;
	private ArrayList<UICellView>			cells;
	
	public CellViewSpringPhys(ArrayList<UICellView> _row1, boolean vertical, float a_height, float a_y,
			float a_width, float itemY, int itemn, int rown, float isa, float isb) {
		// Vertical mode puts the item count in coln, the row count in isb and the two spacings in
		// isd and isf. Horizontal mode shifts each of these into the neighbouring slot, and
		// initSprings raises the zeroed count slots to 1.
		if (vertical)
			initSprings(_row1, true, false, a_height, a_y, a_width, itemY, itemn, 0, 0, rown, 0, isa, 0, isb);
		else
			initSprings(_row1, false, true, a_height, a_y, a_width, itemY, 0, itemn, rown, 0, isa, 0, isb, 0);
	}
	
	public CellViewSpringPhys(ArrayList<UICellView> _col1, boolean vertical, boolean horizontal, float a_width, float a_x,
			float ia_width, float itemX, int coln, int rown, int isa, int isb, float isc, float isd, float ise, float isf) {
			initSprings(_col1, vertical, horizontal, a_width, a_x, ia_width, itemX, coln, rown, isa, isb, isc, isd, ise, isf);
	}
	
	
	private void initSprings(ArrayList<UICellView> _cells, final boolean vertical, final boolean horizontal, final float a_width, final float a_x,
							 float ia_width, float itemX, int coln, int rown, int isa, int isb, float isc, float isd, float ise, float isf) {
		cells = _cells;
		
		springInfos = new ArrayList<CellSpringInfo>();
		for (int i = 0; i < cells.size(); i++)  {
			CellSpringInfo springInfo = new CellSpringInfo();
			springInfo.mCellx = cells.get(i).mCellX;
			springInfo.mCelly = cells.get(i).mCellY;
			springInfo.mSpanx = cells.get(i).mSpanX;
			springInfo.mSpany = cells.get(i).mSpanY;
			
			// A final copy of the loop index lets each anonymous callback address its own cell.
			final int index = i;
			springInfo.mSpringInfoCallBack = new CellSpringInfoCallBack() {
				
				@Override
				public void setValue(float dis, final float dir) {
	            	// The current position is read first so that an axis the mode does not move
	            	// keeps its value. Vertical mode sets y to a_x minus dir, and horizontal mode
	            	// sets x to dis directly.
	            	Vector2 pos = new Vector2();
	            	cells.get(index).getPosition(pos);
	            	if (vertical)
	            		pos.y = a_x - dir;
	            	if (horizontal)
	            		pos.x = dis;

	            	cells.get(index).setPosition(pos);
				}
			};
			springInfos.add(springInfo);
		}
		
		// Counts are clamped to at least 1 and the four float parameters to at least 0 before the
		// scroller receives them.
		if (coln < 1)
			coln = 1;
		if (rown < 1)
			rown = 1;
		if (isa < 1)
			isa = 1;
		if (isb < 1)
			isb = 1;
		if (isc < 0)
			isc = 0;
		if (isd < 0)
			isd = 0;
		if (ise < 0)
			ise = 0;
		if (isf < 0)
			isf = 0;
		scroller = new CellSpringScroller(springInfos, vertical, horizontal, a_width, a_x, ia_width, itemX, coln, rown, isa, isb, isc, isd, ise, isf);
	}
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void applyPositions() {
		scroller.applyPositions();
	}

	@Override
	public void onFling(UIInputEvent event, float velocityX, float velocityY,
			int button) {
		scroller.onFling(event, velocityX, velocityY, button);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return scroller.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(float x, float y, int pointer) {
		return scroller.touchDragged(x, y, pointer);
	}

	@Override
	public boolean touchUp(float x, float y, int pointer, int button) {
		return scroller.touchUp(x, y, pointer, button);
	}

	@Override
	public void update() {
		scroller.update();
	}



}
