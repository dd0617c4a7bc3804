/*
 * A camera node, built from a preview rectangle and four button textures with their rectangles, is
 * added to a running scene and pressed through screen touches. Two frames after adding it let it
 * open the camera. Taps then take a photo, stop and restart the preview, or touch the preview
 * itself. tearDown stops the camera before the stage goes, so a preview left running does not
 * carry into the next test.
 */
package com.milarix.uiengine.backends.android.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UIScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UICameraTakePhotoNodeTest {
	private EngineHost host;

	@After
	public void tearDown() {
		CameraInterface.getInstance().doStopCamera();
		host.dispose();
	}

	private static Texture button() {
		// This makes a blank 60 by 60 texture for each button; the pixmap is disposed once the
		// texture has been made from it.
		Pixmap pixmap = new Pixmap(60, 60, Pixmap.Format.RGBA8888);
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	private void tap(float x, float y) {
		// One down time for both events marks them as one gesture, and the frame after each lets
		// the stage take the down before the up.
		long down = SystemClock.uptimeMillis();
		// screen y runs down, the stage's up
		host.touch(MotionEvent.ACTION_DOWN, x, EngineHost.HEIGHT - y, down);
		host.frames(1);
		host.touch(MotionEvent.ACTION_UP, x, EngineHost.HEIGHT - y, down);
		host.frames(1);
	}

	@Test
	public void aCameraNodeStartsAPreviewAndSavesAPhoto() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		host.run(scene);
		final int[] opened = new int[1];
		CameraInterface.CamOpenOverCallback callback = new CameraInterface.CamOpenOverCallback() {
			@Override
			public void cameraHasOpened() {
				opened[0]++;
			}

			@Override
			public void cameraOpenFailed(int errorCode) {
			}
		};
		UICameraTakePhotoNode.UICameraTakePhotoListener listener = new UICameraTakePhotoNode.UICameraTakePhotoListener() {
			@Override
			public void onConfirmPixel(Color selectedColor) {
			}

			@Override
			public void onGoBackPixel(Color preColor, Color selectedColor) {
			}
		};
		// buttons centred on stop (60, 60), take (200, 60), flash (340, 60) and start (200, 160)
		UICameraTakePhotoNode node = new UICameraTakePhotoNode(new Rectangle(40, 200, 240, 240), button(),
				new Rectangle(60, 60, 60, 60), button(), new Rectangle(200, 60, 60, 60), button(), new Rectangle(340, 60, 60, 60),
				button(), new Rectangle(200, 160, 60, 60), listener, callback) {
		};
		scene.addChild(node);
		host.frames(2);
		// The open callback ran once within those two frames.
		assertEquals(1, opened[0]);
		assertTrue(CameraInterface.getInstance().isPreviewing());

		// A tap on the take button writes exactly one non-empty photo into CameraTakePhotoTest
		// under external storage.
		tap(200, 60);
		File[] photos = new File(Environment.getExternalStorageDirectory(), "CameraTakePhotoTest").listFiles();
		assertEquals(1, photos.length);
		assertTrue(photos[0].getName().startsWith("TakePic") && photos[0].getName().endsWith(".jpg"));
		assertTrue(photos[0].length() > 0);

		// the start button hides while the camera runs; stop shows it again
		tap(200, 160);
		tap(60, 60);
		assertFalse(CameraInterface.getInstance().isPreviewing());
		tap(200, 160);
		assertTrue(CameraInterface.getInstance().isPreviewing());
	}

	@Test
	public void disposingTheNodeDisposesThePixmapATouchGrabbed() throws Exception {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		host.run(scene);
		// No listener or callback is given, since this test needs only a touch on the preview.
		UICameraTakePhotoNode node = new UICameraTakePhotoNode(new Rectangle(40, 200, 240, 240), button(),
				new Rectangle(60, 60, 60, 60), button(), new Rectangle(200, 60, 60, 60), button(), new Rectangle(340, 60, 60, 60),
				button(), new Rectangle(200, 160, 60, 60), null, null) {
		};
		scene.addChild(node);
		host.frames(2);

		// The point (100, 300) lies in the preview rectangle, which spans x 40 to 280 and y 200 to
		// 440.
		tap(100, 300);
		// The pixmap the touch grabbed is private, so it is read by reflection.
		Field held = UICameraTakePhotoNode.class.getDeclaredField("pixmap");
		held.setAccessible(true);
		Pixmap pixmap = (Pixmap) held.get(node);
		assertFalse(pixmap.isDisposed());
		node.removeFromParent();
		node.dispose();
		assertTrue(pixmap.isDisposed());
	}
}
