package com.milarix.uiengine.nodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.graphics.UITexture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UIRippleRenderTest {
	/** The ripple mesh over the whole view: 4 x 5 pixel cells, 5 floats per corner. */
	private static final int MESH_BYTES = (EngineHost.WIDTH / 4 + 1) * (EngineHost.HEIGHT / 5 + 1) * 5 * 4;

	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	/** Draws a frame and returns the ripple mesh's vertices as the renderer is given them. */
	private float[] frame() {
		GL20 standIn = Gdx.gl20;
		float[][] mesh = new float[1][];
		GL20 recording = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, method, args) -> {
			if (method.getName().equals("glBufferData") && (Integer) args[1] == MESH_BYTES) {
				ByteBuffer data = ((ByteBuffer) args[2]).duplicate().order(ByteOrder.nativeOrder());
				data.position(0);
				mesh[0] = new float[MESH_BYTES / 4];
				data.asFloatBuffer().get(mesh[0]);
			}
			try {
				return method.invoke(standIn, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
		Gdx.gl = recording;
		Gdx.gl20 = recording;
		try {
			host.frames(1);
		} finally {
			Gdx.gl = standIn;
			Gdx.gl20 = standIn;
		}
		assertNotNull("the mesh is drawn", mesh[0]);
		return mesh[0];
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
		float[] rest = frame();

		long down = android.os.SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, 240, 400, down);
		host.touch(MotionEvent.ACTION_UP, 240, 400, down);
		float[] moved = frame();
		assertFalse(Arrays.equals(rest, moved));
		for (int i = 0; i < rest.length; i += 5) {
			assertTrue("positions stay", rest[i] == moved[i] && rest[i + 1] == moved[i + 1]);
		}

		float[] vertices = moved;
		for (int i = 0; i < 3000 && !Arrays.equals(rest, vertices); i++) {
			vertices = frame();
		}
		assertArrayEquals("the surface settles", rest, vertices, 0f);
	}
}
