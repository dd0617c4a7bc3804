package com.milarix.uiengine.springEffect;

import com.milarix.uiengine.events.UIInputEvent;

/**
 * Spring physics that a scrolling view hands its touches to. update() advances it one frame and
 * applyPositions() moves the nodes to the result.
 */
public interface SpringPhys {
	boolean touchDown(float x, float y, int pointer, int button);

	boolean touchDragged(float x, float y, int pointer);

	boolean touchUp(float x, float y, int pointer, int button);

	void onFling(UIInputEvent event, float velocityX, float velocityY, int button);

	void update();

	void applyPositions();

	void destroy();
}
