package com.milarix.uiengine;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.GLThreadStandIn;
import com.milarix.uiengine.backends.android.UIAndroidEmbeddedApplication;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Test host: a UIStage in UIAndroidEmbeddedApplication's view inside a Robolectric activity,
 * its frames driven on the renderer stand-in (stubs/). The listener does what the launcher's
 * does: the stage runs the scene and acts and draws every frame.
 */
public class EngineHost {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	public final Application app;
	public final View view;
	public GLThreadStandIn glThread;

	/** UIAndroidEmbeddedApplication in a plain activity. */
	public EngineHost() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UIAndroidEmbeddedApplication embedded = new UIAndroidEmbeddedApplication(activity);
		view = embedded.initializeForView(new StageListener());
		activity.setContentView(view);
		embedded.onResume();
		app = embedded;
	}

	/** Another host whose view is already set up. */
	public EngineHost(Application app, View view) {
		this.app = app;
		this.view = view;
	}

	/** The surface comes: the listener's create and resize run, then scenes can be run. */
	public EngineHost start() {
		glThread = GLThreadStandIn.surfaceChanged(app, WIDTH, HEIGHT);
		return this;
	}

	/** Runs the scene (nodes are made after start: a node asks for the stage). */
	public EngineHost run(UIScene scene) {
		UIStage.getInstance().runWithScene(scene);
		frames(1);
		return this;
	}

	public void frames(int count) {
		glThread.frames(count, 1 / 60f);
	}

	public void frames(int count, float deltaSeconds) {
		glThread.frames(count, deltaSeconds);
	}

	/** Real time for the scrollers, and the same on the device clock that stamps touch events. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** A touch event at screen coordinates (y down), through the view to libGDX's input. */
	public void touch(int action, float x, float y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void dispose() {
		UIStage.destroyInstance();
	}

	public static class StageListener extends ApplicationAdapter {
		@Override
		public void create() {
			UIStage.getInstance();
		}

		@Override
		public void resize(int width, int height) {
			UIStage.getInstance().resize(width, height);
		}

		@Override
		public void render() {
			UIStage stage = UIStage.getInstance();
			stage.act(Gdx.graphics.getRawDeltaTime());
			stage.draw();
		}
	}
}
