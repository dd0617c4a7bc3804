/*
 * Loads a texture atlas whose text and page image come from an in-memory UIVirtualStream instead
 * of files. A real 64 x 32 PNG is written to a temp folder only to get valid page bytes. The test
 * then checks region order, the split and pad values, the original size and offset, the swapped
 * size of a rotated region, and the single shared page texture.
 */
package com.milarix.uiengine.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.utils.UIVirtualStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UITextureAtlasTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Started inside the test and disposed by tearDown.
	 */
	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	@Test
	public void anAtlasReadsItsPagesAndRegionsFromAVirtualStream() {
		host = new EngineHost().start();
		FileHandle png = Gdx.files.absolute(folder.getRoot().getPath()).child("pack.png");
		Pixmap page = new Pixmap(64, 32, Pixmap.Format.RGBA8888);
		PixmapIO.writePNG(png, page);
		page.dispose();

		final HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		// The atlas names its page "pack.png", but the map has only "ui/pack.png". The page is
		// found only because the atlas resolves page names against its own "ui/" directory.
		files.put("ui/pack.png", png.readBytes());
		// "button" has nine-patch splits and pads and comes first by index; "arrow" is rotated
		files.put("ui/pack.atlas", ("\npack.png\nformat: RGBA8888\nfilter: Nearest,Linear\nrepeat: x\n"
				+ "arrow\n  rotate: true\n  xy: 0, 0\n  size: 10, 20\n  orig: 10, 20\n  offset: 0, 0\n  index: 2\n"
				+ "button\n  rotate: false\n  xy: 20, 0\n  size: 30, 30\n  split: 4, 5, 6, 7\n  pad: 1, 2, 3, 4\n"
				+ "  orig: 32, 32\n  offset: 1, 1\n  index: 1\n").getBytes());
		// Reads return null for any name not in the map. Writes are ignored.
		UIVirtualStream stream = new UIVirtualStream() {
			@Override
			public byte[] readBytes(String fileName) {
				return files.get(fileName);
			}

			@Override
			public int writeBytes(String fileName, byte[] data, int offset, int size, boolean append) {
				return 0;
			}
		};

		UITextureAtlas atlas = new UITextureAtlas(stream, "ui/pack.atlas");
		Array<AtlasRegion> regions = atlas.getRegions();
		assertEquals(2, regions.size);
		// Regions are ordered by their index values, so "button" (index 1) comes before "arrow"
		// (index 2), which is listed first in the file.
		assertEquals("button", regions.get(0).name);
		AtlasRegion button = atlas.findRegion("button");
		assertArrayEquals(new int[] { 4, 5, 6, 7 }, button.findValue("split"));
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, button.findValue("pad"));
		assertEquals(32, button.originalWidth);
		assertEquals(1, button.offsetX, 0f);

		AtlasRegion arrow = atlas.findRegion("arrow");
		assertTrue(arrow.rotate);
		// The atlas gives size 10 x 20, but a rotated region reports width 20 and height 10.
		assertEquals(20, arrow.getRegionWidth());
		assertEquals(10, arrow.getRegionHeight());
		assertNull(arrow.findValue("split"));
		assertEquals(64, arrow.getTexture().getWidth());
		// Both regions sit on the one page, so a single 64-pixel-wide texture backs them.
		assertEquals(1, atlas.getTextures().size);
		atlas.dispose();
	}
}
