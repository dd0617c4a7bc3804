/*
 * Checks the Java image and bitmap helpers against exact pixel values: PNG decoding to RGBA, row
 * flipping of raw data and of pixmaps, the visible-area scan of an Android bitmap, and the
 * ARGB-to-RGBA copy into a pixmap. Each test loads the gdx natives first because Pixmap is backed
 * by native memory.
 */
package com.milarix.uiengine.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.milarix.uiengine.utils.UIRect;
import com.milarix.uiengine.utils.UIRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The engine's former native methods, now Java: image decoding, pixmap flipping, bitmap scans. */
@RunWith(RobolectricTestRunner.class)
public class NativeBodiesTest {
	@Test
	public void imagesDecodeToRgbaAndRawRowsFlip() throws Exception {
		GdxNativesLoader.load();
		byte[] png = Files.readAllBytes(new File("src/main/assets/lqengineres/pic/toast_frame_holo.png").toPath());
		UIImage image = new UIImage(png);
		assertEquals(24, image.getWidth());
		// The PNG is decoded to 4 bytes per pixel whatever its stored format, so a 24 x 24 image
		// holds 2304 bytes.
		assertEquals(24 * 24 * 4, image.getPixelLen());
		assertEquals(UIImage.FORMAT_PNG, image.getImageType());
		assertEquals(0x40, image.getPixels().get(0));

		// Two one-byte rows of A8 data. The first byte reads 2, not 1, so the rows were flipped on
		// load.
		UIImage raw = new UIImage(new byte[] { 1, 2 }, 0, 2, 1, 2, UIImage.PIXEL_FORMAT_A8, true);
		assertEquals(2, raw.getPixels().get(0));

		try {
			// Three bytes are not a recognisable image, so the constructor throws instead of
			// returning an empty image.
			new UIImage(new byte[] { 1, 2, 3 });
			fail();
		} catch (UIRuntimeException expected) {
		}
	}

	@Test
	public void pixmapsFlipAndBitmapsGiveTheirVisibleRect() {
		GdxNativesLoader.load();
		Pixmap pixmap = new Pixmap(1, 2, Pixmap.Format.RGBA8888);
		pixmap.drawPixel(0, 0, 0xff0000ff);
		UIPixmapUtils.flipPixmap(pixmap);
		assertEquals(0xff0000ff, pixmap.getPixel(0, 1));
		assertEquals(0, pixmap.getPixel(0, 0));

		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(2, 3, 0xffffffff);
		bitmap.setPixel(6, 8, 0x80ffffff);
		// Only (2,3) and (6,8) are non-transparent, so the rect starts at (2,3) and spans 6-2 = 4
		// by 8-3 = 5.
		UIRect rect = UIBitmapUtils.getBitmapTransparentCutOffRect(bitmap, 10);
		assertEquals(2, rect.left);
		assertEquals(3, rect.top);
		assertEquals(4, rect.width());
		assertEquals(5, rect.height());
		// 100 pixels minus the 2 set ones gives 98, so the half-alpha pixel 0x80 counts as
		// visible.
		assertEquals(98, UIBitmapUtils.getBitmapInvisiblePointNum(bitmap));
	}

	@Test
	public void bitmapsGiveTheirPixelsToPixmapsExactly() {
		GdxNativesLoader.load();
		Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, 0x88556677);
		bitmap.setPixel(1, 0, 0);
		Pixmap pixmap = UIBitmapUtils.bitmap2Pixmap(bitmap);
		// Android's ARGB 0x88556677 becomes RGBA 0x55667788: the alpha byte moves from the top to
		// the bottom.
		assertEquals(0x55667788, pixmap.getPixel(0, 0));
		assertEquals(0, pixmap.getPixel(1, 0));
	}
}
