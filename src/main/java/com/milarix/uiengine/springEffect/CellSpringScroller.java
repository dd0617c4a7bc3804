package com.milarix.uiengine.springEffect;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.widgets.scrollable.TPDragDataContainer;

import java.util.ArrayList;

/**
 * Scrolls a grid of cells along one axis with a spring effect, the two-dimensional sibling of
 * {@link MoveShowActor}. The content follows the finger, coasts after a release or fling and
 * springs back with critical damping past its ends. Each column (or row) follows the content
 * through its own spring, softer the farther it is from where the touch went down, so the cells
 * trail and close up again when the motion stops.
 */
public class CellSpringScroller {
	/** How much of the remaining distance the touched column covers per frame. */
	private static final float NEAR_STIFFNESS = 0.6f;
	/** How much softer each column away from the touched one is. */
	private static final float STIFFNESS_FALLOFF = 0.15f;
	private static final float MIN_STIFFNESS = 0.2f;
	private static final float REST = 0.5f;

	private final ArrayList<CellSpringInfo> infos;
	private final boolean vertical;
	private final float areaLength;
	private final float areaOrigin;
	private final float cellWidth;
	private final float cellHeight;
	private final float startX;
	private final float startY;
	private final float gapX;
	private final float gapY;

	/** Resting position of each cell (x, or distance from the top when vertical). */
	private final float[] basePositions;
	/** Offset each cell is shown at; it follows {@link #offset} through its spring. */
	private final float[] cellOffsets;
	private final int[] lines;

	private float offset;
	private float minOffset;
	private float lastFrameOffset;
	private float prevFrameOffset;

	private boolean touching;
	private float touchStart;
	private float touchStartOffset;
	private int touchLine;

	private final TPDragDataContainer dragData = new TPDragDataContainer();
	private final SpeedPerctageDescend speedDescend = new SpeedPerctageDescend();
	private final CriticalDampingPercent springBack = new CriticalDampingPercent();
	private float settlePoint;

	/**
	 * @param infos the cells, each with its callback
	 * @param vertical scroll along y
	 * @param horizontal scroll along x (used when vertical is false)
	 * @param areaWidth length of the visible area along the scrolling axis
	 * @param areaX the top of the area when vertical (the y cells are measured down from)
	 * @param itemWidth cell width
	 * @param itemHeight cell height
	 * @param rows rows of the grid, at least 1
	 * @param columns columns of the grid, at least 1
	 * @param visibleNumber cells on one page (the extent is measured from the cells themselves)
	 * @param page the callers' page count or index (not needed for the same reason)
	 * @param startX x of the first column
	 * @param startY distance of the first row from the top
	 * @param gapX gap between columns
	 * @param gapY gap between rows
	 */
	public CellSpringScroller(ArrayList<CellSpringInfo> infos, boolean vertical, boolean horizontal,
			float areaWidth, float areaX, float itemWidth, float itemHeight, int rows, int columns,
			int visibleNumber, int page, float startX, float startY, float gapX, float gapY) {
		this.infos = infos;
		this.vertical = vertical || !horizontal;
		this.areaLength = areaWidth;
		this.areaOrigin = areaX;
		this.cellWidth = itemWidth;
		this.cellHeight = itemHeight;
		this.startX = startX;
		this.startY = startY;
		this.gapX = gapX;
		this.gapY = gapY;

		final int n = infos.size();
		basePositions = new float[n];
		cellOffsets = new float[n];
		lines = new int[n];
		float contentEnd = 0;
		for (int i = 0; i < n; i++) {
			CellSpringInfo info = infos.get(i);
			if (this.vertical) {
				lines[i] = info.mCelly;
				float span = info.mSpany * cellHeight + (info.mSpany - 1) * gapY;
				basePositions[i] = startY + info.mCelly * (cellHeight + gapY) + span * 0.5f;
				contentEnd = Math.max(contentEnd, basePositions[i] + span * 0.5f);
			} else {
				lines[i] = info.mCellx;
				float span = info.mSpanx * cellWidth + (info.mSpanx - 1) * gapX;
				basePositions[i] = startX + info.mCellx * (cellWidth + gapX) + span * 0.5f;
				contentEnd = Math.max(contentEnd, basePositions[i] + span * 0.5f);
			}
		}
		// The content can scroll until its end meets the end of the area.
		minOffset = Math.min(0, areaLength - contentEnd - (this.vertical ? startY : startX));
	}

	/** The offset the content is scrolled by (0 at the start, negative further on). */
	public float getOffset() {
		return offset;
	}

	public boolean isMoving() {
		return touching || springBack.isGoing() || speedDescend.isGoing() || !cellsAtRest();
	}

	public boolean touchDown(float x, float y, int pointer, int button) {
		if (touching) {
			return false;
		}
		dragData.Clear();
		springBack.reset();
		speedDescend.reset();
		touching = true;
		touchStart = axis(x, y);
		touchStartOffset = offset;
		touchLine = lineAt(x, y);
		return true;
	}

	public boolean touchDragged(float x, float y, int pointer) {
		if (touching) {
			dragData.push(x, y);
		}
		return true;
	}

	public boolean touchUp(float x, float y, int pointer, int button) {
		if (touching) {
			touching = false;
			if (!startSpringBackIfOut(frameVelocity())) {
				speedDescend.Set(frameVelocity(), REST, 0.95f);
			}
		}
		return true;
	}

	public void onFling(UIInputEvent event, float velocityX, float velocityY, int button) {
		touching = false;
		float v = (vertical ? -velocityY : velocityX) / 28.0f;
		if (!startSpringBackIfOut(v)) {
			speedDescend.Set(v, REST, 0.95f);
		}
	}

	/** Advances the physics by one frame. */
	public void update() {
		if (touching) {
			Vector2 sum = new Vector2();
			int count = 0;
			Vector2 sample;
			while ((sample = dragData.pop()) != null) {
				sum.add(sample);
				count++;
			}
			if (count > 0) {
				sum.scl(1.0f / count);
				float target = touchStartOffset + axis(sum.x, sum.y) - touchStart;
				// Past the ends the content follows the finger at half speed.
				if (target > 0) {
					target *= 0.5f;
				} else if (target < minOffset) {
					target = minOffset + (target - minOffset) * 0.5f;
				}
				setOffset(target);
			}
		} else if (springBack.isGoing()) {
			setOffset(settlePoint + springBack.getStepVal());
		} else if (speedDescend.isGoing()) {
			setOffset(offset + speedDescend.getStepVal());
			startSpringBackIfOut(frameVelocity());
		} else {
			setOffset(offset);
		}

		// Each line follows the content through its own spring.
		for (int i = 0; i < cellOffsets.length; i++) {
			float stiffness = Math.max(MIN_STIFFNESS,
					NEAR_STIFFNESS - STIFFNESS_FALLOFF * Math.abs(lines[i] - touchLine));
			float d = offset - cellOffsets[i];
			cellOffsets[i] = Math.abs(d) < REST ? offset : cellOffsets[i] + d * stiffness;
		}
	}

	/** Moves every cell to where the last update put it. */
	public void applyPositions() {
		for (int i = 0; i < infos.size(); i++) {
			CellSpringInfoCallBack callBack = infos.get(i).mSpringInfoCallBack;
			if (callBack == null) {
				continue;
			}
			float position = basePositions[i] + cellOffsets[i];
			if (vertical) {
				// Cells are measured down from the top of the area; scrolling up moves them up.
				callBack.setValue(0, position);
			} else {
				callBack.setValue(position, 0);
			}
		}
	}

	public void destroy() {
		dragData.Clear();
		springBack.reset();
		speedDescend.reset();
	}

	private boolean startSpringBackIfOut(float velocity) {
		float bound;
		if (offset > 0) {
			bound = 0;
		} else if (offset < minOffset) {
			bound = minOffset;
		} else {
			return false;
		}
		speedDescend.reset();
		settlePoint = bound;
		springBack.set(offset - bound, velocity, 1.0f, 0.25f);
		springBack.getStepVal();
		return true;
	}

	private void setOffset(float value) {
		prevFrameOffset = lastFrameOffset;
		offset = value;
		lastFrameOffset = value;
	}

	private float frameVelocity() {
		return lastFrameOffset - prevFrameOffset;
	}

	private boolean cellsAtRest() {
		for (float cellOffset : cellOffsets) {
			if (cellOffset != offset) {
				return false;
			}
		}
		return true;
	}

	/** The coordinate along the scrolling axis; y grows down from the top when vertical. */
	private float axis(float x, float y) {
		return vertical ? areaOrigin - y : x;
	}

	private int lineAt(float x, float y) {
		float a = axis(x, y) - offset;
		return vertical ? (int) Math.floor((a - startY) / (cellHeight + gapY))
				: (int) Math.floor((a - startX) / (cellWidth + gapX));
	}
}
