package com.milarix.uiengine.widgets.scrollable;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayDeque;

/**
 * Drag samples queued by the input handler and drained, oldest first, by the next frame.
 * Callers lock on the container when input and frames run on different threads.
 */
public class TPDragDataContainer {
	private final ArrayDeque<Vector2> samples = new ArrayDeque<Vector2>();

	public void push(float x, float y) {
		samples.addLast(new Vector2(x, y));
	}

	/** The oldest sample, or null when there is none. */
	public Vector2 pop() {
		return samples.pollFirst();
	}

	public int size() {
		return samples.size();
	}

	public void Clear() {
		samples.clear();
	}
}
