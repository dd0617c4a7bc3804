/*
 * Checks WallpaperController, a single instance made by setup and dropped by release. setBitmap
 * passes the bitmap on to the wallpaper service, read back through WallpaperServiceStandIn.
 * Registered observers hear change notices, and offset listeners get offsets turned into pixels
 * and kept within the wallpaper. heard collects both kinds of callback as strings, so one
 * comparison checks their order and values. tearDown releases the controller so that the next
 * test's setup starts anew.
 */
package com.milarix.launcherframework.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;

import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.utils.UINotificationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperServiceStandIn.class)
public class WallpaperControllerTest {
	private final List<String> heard = new ArrayList<String>();

	@After
	public void tearDown() {
		WallpaperController.release();
	}

	private WallpaperListener offsets() {
		return new WallpaperListener() {
			@Override
			public void onOffsetChanged(float offsetX, float offsetY, float stepX, float stepY) {
				// Each call is recorded as the pixel x offset and the x step.
				heard.add(offsetX + "," + stepX);
			}
		};
	}

	@Test
	public void controllerSetsTheWallpaperAndTellsItsListeners() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		WallpaperController.setup(context);
		WallpaperController controller = WallpaperController.getInstance();
		Bitmap wallpaper = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		wallpaper.eraseColor(Color.BLUE);

		controller.setBitmap(wallpaper);
		assertSame(wallpaper, WallpaperServiceStandIn.getWallpaper());

		controller.registerObserver(this, new UINotificationListener() {
			@Override
			public void onReceive(Object isDefault) {
				heard.add("changed " + isDefault);
			}
		}, null);
		// The observer is expected to receive false. It is unregistered before offsets are set, so
		// afterwards only the offset listener adds to heard.
		controller.notifyChanged(new Binder());
		controller.unregisterObserver(this);

		controller.addListener(offsets());
		controller.setOffsetSteps(0.5f, 0f);
		// With step 0.5 and offset 0.5 the listener is expected to get -0.5 × width: as the
		// existing comment says, offset 1 moves the wallpaper one screen width.
		controller.setOffsets(new Binder(), 0.5f, 0f);
		// the wallpaper scrolls with the pages: twice the screen wide, half of it for offset 1
		int width = context.getResources().getDisplayMetrics().widthPixels;
		assertEquals("[changed false, 0.0,0.0, " + (-0.5f * width) + ",0.5]", heard.toString());
	}

	@Test
	public void offsetsStayInsideTheWallpaper() {
		WallpaperController.setup(RuntimeEnvironment.getApplication());
		WallpaperController controller = WallpaperController.getInstance();
		IBinder token = new Binder();
		controller.addListener(offsets());
		controller.setOffsets(token, 0.5f, 0f);
		controller.setOffsetSteps(1f, 0f);
		// 1.7 is clamped to 1, giving -width. Then -2 is clamped to 0, and the negated zero prints
		// as -0.0. The two entries before them are both zero.
		controller.setOffsets(token, 1.7f, 0f);
		controller.setOffsets(token, -2f, 0f);
		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		assertEquals("[0.0,0.0, 0.0,0.0, " + (float) -width + ",1.0, -0.0,1.0]", heard.toString());

		WallpaperController.release();
		try {
			// After release, getInstance is expected to throw a RuntimeException.
			WallpaperController.getInstance();
			fail("a released controller is gone");
		} catch (RuntimeException expected) {
		}
	}
}
