/*
 * Checks that a touch ripples the vertex mesh of a UIRippleRender and that the mesh settles back
 * to its resting state. The frame helper draws one frame under a RecordingGL and picks the mesh
 * out of the recorded uploads by its byte size. A resting frame is captured first; each later
 * frame is compared with it position by position and as a whole.
 */
package com.milarix.uiengine.nodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.RecordingGL;
import com.milarix.uiengine.graphics.UITexture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UIRippleRenderTest {
	/** The ripple mesh over the whole view: 4 x 5 pixel cells, 5 floats per corner. */
	private static final int MESH_BYTES = (EngineHost.WIDTH / 4 + 1) * (EngineHost.HEIGHT / 5 + 1) * 5 * 4;

	/**
	 * Set by the test and disposed by tearDown after each test.
	 */
	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	/** Draws a frame and returns the ripple mesh's vertices as the renderer is given them. */
	private float[] frame() {
		// The recorder is open only for this one frame, so each call returns that frame's upload
		// alone.
		try (RecordingGL gl = new RecordingGL()) {
			host.frames(1);
			// Uploads are keyed by byte count, so MESH_BYTES picks out the ripple mesh among all
			// the buffers of the frame.
			assertNotNull("the mesh is drawn", gl.uploads.get(MESH_BYTES));
			return gl.uploads.get(MESH_BYTES);
		}
	}

	@Test
	public void aTouchRipplesTheViewUntilItSettles() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		host.run(scene);
		UIRippleRender ripple = new UIRippleRender();
		Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
		ripple.addChild(new UISprite(new UITexture(pixmap)));
		scene.addChild(ripple);
		// The resting mesh, drawn before any touch, is the reference both later checks use.
		float[] rest = frame();

		long down = android.os.SystemClock.uptimeMillis();
		// Down and up carry the same time, so the touch is a tap with no duration at the given
		// view point.
		host.touch(MotionEvent.ACTION_DOWN, 240, 400, down);
		host.touch(MotionEvent.ACTION_UP, 240, 400, down);
		float[] moved = frame();
		assertFalse(Arrays.equals(rest, moved));
		// Every corner has 5 floats and the first two are its position; only the other three may
		// change, since a ripple moves what is shown, not where the corners lie.
		for (int i = 0; i < rest.length; i += 5) {
			assertTrue("positions stay", rest[i] == moved[i] && rest[i + 1] == moved[i + 1]);
		}

		float[] vertices = moved;
		// Up to 3000 frames are drawn, stopping as soon as the mesh matches the resting one; the
		// assertion that follows then fails only if it never did.
		for (int i = 0; i < 3000 && !Arrays.equals(rest, vertices); i++) {
			vertices = frame();
		}
		assertArrayEquals("the surface settles", rest, vertices, 0f);
	}
}
