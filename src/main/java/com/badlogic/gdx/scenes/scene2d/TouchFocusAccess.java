package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.scenes.scene2d.Stage.TouchFocus;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * libGDX 1.11.0 keeps a stage's touch focuses and their fields to its own package; UIStage,
 * which dispatches touches itself, reads them through here.
 */
public final class TouchFocusAccess {
	private TouchFocusAccess() {
	}

	public static SnapshotArray<TouchFocus> touchFocuses(Stage stage) {
		return stage.touchFocuses;
	}

	public static EventListener listener(TouchFocus focus) {
		return focus.listener;
	}

	public static Actor listenerActor(TouchFocus focus) {
		return focus.listenerActor;
	}

	public static Actor target(TouchFocus focus) {
		return focus.target;
	}

	public static int pointer(TouchFocus focus) {
		return focus.pointer;
	}

	public static int button(TouchFocus focus) {
		return focus.button;
	}
}
