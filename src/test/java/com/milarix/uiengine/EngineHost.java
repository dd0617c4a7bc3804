package com.milarix.uiengine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.GLThreadStandIn;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.milarix.uiengine.backends.android.UIAndroidEmbeddedApplication;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIStage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test host: a UIStage in UIAndroidEmbeddedApplication's view inside a Robolectric activity,
 * its frames driven on the renderer stand-in (stubs/). The listener does what the launcher's
 * does: the stage runs the scene and acts and draws every frame.
 */
public class EngineHost {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;
	/**
	 * The real time a test waits at most for work that runs on other threads (loads, the SDK's
	 * answers, libGDX's timer): a busy machine may take long, a test that passes takes none of it.
	 */
	public static final long WAIT_MILLIS = 60000;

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
		frames(count, 1 / 60f);
	}

	/** Frames, deltaSeconds apart; each runs what libGDX's timer has handed on by then. */
	public void frames(int count, float deltaSeconds) {
		for (int i = 0; i < count; i++) {
			awaitTimers();
			glThread.frame(deltaSeconds);
		}
	}

	/** Frames run, with the main looper's work, until the condition holds (work on other threads). */
	public void until(String what, BooleanSupplier condition) {
		until(what, condition, () -> {
			ShadowLooper.idleMainLooper();
			frames(1);
		});
	}

	/**
	 * Rounds of the given work (the main looper's, frames) run, a moment apart, until the
	 * condition holds; it fails after WAIT_MILLIS.
	 */
	public static void until(String what, BooleanSupplier condition, Runnable round) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(5);
			round.run();
		}
	}

	/** A 16 by 16 texture of one colour. */
	public static UITexture texture(Color color) {
		Pixmap pixmap = new Pixmap(16, 16, Pixmap.Format.RGBA8888);
		pixmap.setColor(color);
		pixmap.fill();
		return new UITexture(pixmap);
	}

	/** Real time for the scrollers, and the same on the device clock that stamps touch events. */
	public static void sleep(long millis) {
		pause(millis);
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Real time for other threads. */
	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits until libGDX's Timer has handed on to its application every task whose time has come
	 * (long presses, click effects, alarms): its thread runs on the real clock and may lag behind
	 * on a busy machine. The next frame runs what it handed on.
	 */
	public static void awaitTimers() {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (timerTask(0, false)) {
			assertTrue("timed out waiting for libGDX's timer", System.currentTimeMillis() < end);
			pause(1);
		}
	}

	/**
	 * True while libGDX's timer holds a task that runs once within the given milliseconds (the
	 * hand-over of a click effect, say).
	 */
	public static boolean timerTaskWithin(long millis) {
		return timerTask(millis, true);
	}

	private static boolean timerTask(long withinMillis, boolean once) {
		Object lock = ReflectionHelpers.getStaticField(Timer.class, "threadLock");
		synchronized (lock) {
			Object thread = ReflectionHelpers.getStaticField(Timer.class, "thread");
			// a timer thread of an application gone, or paused, hands on nothing
			if (thread == null || ReflectionHelpers.getField(thread, "files") != Gdx.files
					|| ReflectionHelpers.<Long>getField(thread, "pauseTimeMillis") != 0) {
				return false;
			}
			long now = System.nanoTime() / 1000000;
			Array<Timer> timers = ReflectionHelpers.getField(thread, "instances");
			for (int i = 0; i < timers.size; i++) {
				Timer timer = timers.get(i);
				synchronized (timer) {
					Array<Timer.Task> tasks = ReflectionHelpers.getField(timer, "tasks");
					for (int j = 0; j < tasks.size; j++) {
						Timer.Task task = tasks.get(j);
						if (task.getExecuteTimeMillis() <= now + withinMillis
								&& (!once || ReflectionHelpers.<Integer>getField(task, "repeatCount") == 0)) {
							return true;
						}
					}
				}
			}
			return false;
		}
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
