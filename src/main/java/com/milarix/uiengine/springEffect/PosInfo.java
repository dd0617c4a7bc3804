package com.milarix.uiengine.springEffect;

/**
 * Position of one item of a {@link MoveShowActor} along its axis.
 */
public class PosInfo {
	public float x;
}
