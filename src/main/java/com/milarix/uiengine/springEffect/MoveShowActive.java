package com.milarix.uiengine.springEffect;

/**
 * Told when a {@link MoveShowActor} starts following a touch and when it is at rest.
 */
public interface MoveShowActive {
	void onStart();

	void onEnd();
}
