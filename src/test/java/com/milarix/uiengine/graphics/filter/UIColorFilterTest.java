/*
 * Runs the CPU color filters on a small pixmap and checks the resulting bytes. A proxy Gdx.app
 * reports Android as its type, which is what sends the filters down this path. Every other method
 * on the proxy returns null, and tearDown restores the previous app. The blur checks use a hard
 * black and white edge: the pixels next to the edge must mix, the far ends must stay pure and the
 * alpha byte must never change.
 */
package com.milarix.uiengine.graphics.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.milarix.uiengine.graphics.UIColorFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;

public class UIColorFilterTest {
	private Application previousApp;

	@Before
	public void setUp() {
		GdxNativesLoader.load();
		// Saved so that tearDown can put the real app back for later tests in the same JVM.
		previousApp = Gdx.app;
		// the filters take the engine's former native path on Android
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
	}

	@After
	public void tearDown() {
		Gdx.app = previousApp;
	}

	/** Black on the left half, white on the right, alpha 200. */
	private static Pixmap edge() {
		Pixmap pixmap = new Pixmap(16, 4, Pixmap.Format.RGBA8888);
		// Without this, drawing alpha-200 colors would blend them with the zeroed pixmap rather
		// than storing the exact values.
		pixmap.setBlending(Pixmap.Blending.None);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 4; y++) {
				pixmap.drawPixel(x, y, x < 8 ? 0x000000c8 : 0xffffffc8);
			}
		}
		return pixmap;
	}

	private static int red(Pixmap pixmap, int x) {
		// In RGBA8888 the red channel is the top byte. Row 1 is used, and every row holds the same
		// values.
		return pixmap.getPixel(x, 1) >>> 24;
	}

	private static void assertBlursTheEdge(UIColorFilter filter) {
		Pixmap pixmap = edge();
		filter.apply(pixmap);
		int left = red(pixmap, 7), right = red(pixmap, 8);
		assertTrue("left of the edge brightens: " + left, left > 0 && left < 255);
		assertTrue("right of the edge darkens: " + right, right > 0 && right < 255);
		// Keeping left below right means the blur softened the edge without swapping dark and
		// light.
		assertTrue(left < right);
		// Columns 0 and 15 are far enough from the edge between 7 and 8 that the blur must leave
		// them pure.
		assertEquals(0, red(pixmap, 0));
		assertEquals(255, red(pixmap, 15));
		for (int x = 0; x < 16; x++) {
			assertEquals("alpha is kept", 0xc8, pixmap.getPixel(x, 1) & 0xff);
		}
		pixmap.dispose();
	}

	@Test
	public void blurMixesPixelsAcrossAnEdge() {
		assertBlursTheEdge(new UIBlurColorFilter(3));
	}

	@Test
	public void boxBlurMixesPixelsAcrossAnEdge() {
		assertBlursTheEdge(new UIBoxBlurColorFilter(2, 2));
	}

	@Test
	public void grayGivesEachPixelItsLuma() {
		Pixmap pixmap = new Pixmap(2, 1, Pixmap.Format.RGBA8888);
		pixmap.setBlending(Pixmap.Blending.None);
		pixmap.drawPixel(0, 0, 0xff000080);
		pixmap.drawPixel(1, 0, 0x00ff00ff);
		new UIGrayColorFilter().apply(pixmap);
		// 77 * 255 >> 8 = 76 and 151 * 255 >> 8 = 150
		assertEquals(0x4c4c4c80, pixmap.getPixel(0, 0));
		assertEquals(0x969696ff, pixmap.getPixel(1, 0));
		pixmap.dispose();
	}

	@Test
	public void radiusZeroLeavesThePixelsAlone() {
		Pixmap pixmap = edge();
		new UIBlurColorFilter(0).apply(pixmap);
		new UIBoxBlurColorFilter(0, 3).apply(pixmap);
		// A first argument of 0 leaves the edge as sharp as it was drawn, for both filters.
		assertEquals(0, red(pixmap, 7));
		assertEquals(255, red(pixmap, 8));
		assertNotEquals(pixmap.getPixel(7, 1), pixmap.getPixel(8, 1));
		pixmap.dispose();
	}
}
