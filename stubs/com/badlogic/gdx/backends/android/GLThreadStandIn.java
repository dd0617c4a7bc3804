package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.milarix.stubs.renderer.StandInGL;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL thread of the renderer: under Robolectric the GLSurfaceView's GL thread
 * never gets a surface, so this does its part on the calling thread. surfaceChanged hands the
 * GL20 stand-in (StandInGL) to libGDX and calls AndroidGraphics.onSurfaceChanged once (the
 * application listener's create and resize run there); frame calls onDrawFrame (runnables,
 * input events, render). onSurfaceCreated, which needs EGL, is never called.
 */
public final class GLThreadStandIn {
	private final AndroidGraphics graphics;
	private final GL10 gl;

	private GLThreadStandIn(AndroidGraphics graphics, GL20 gl) {
		this.graphics = graphics;
		this.gl = (GL10) gl;
	}

	/** Gives the application's graphics a surface of width by height pixels. */
	public static GLThreadStandIn surfaceChanged(Application app, int width, int height) {
		AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
		GL20 gl = StandInGL.create();
		graphics.setGL20(gl);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		GLThreadStandIn thread = new GLThreadStandIn(graphics, gl);
		graphics.onSurfaceChanged(thread.gl, width, height);
		return thread;
	}

	/** Draws one frame that comes deltaSeconds after the one before. */
	public void frame(float deltaSeconds) {
		graphics.lastFrameTime = System.nanoTime() - (long) (deltaSeconds * 1e9f);
		graphics.onDrawFrame(gl);
	}

	/** Draws count frames, deltaSeconds apart. */
	public void frames(int count, float deltaSeconds) {
		for (int i = 0; i < count; i++) {
			frame(deltaSeconds);
		}
	}
}
