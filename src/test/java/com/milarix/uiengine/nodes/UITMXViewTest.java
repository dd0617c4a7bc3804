/*
 * Writes a 2 x 2 orthogonal TMX map with two layers and a two-tile tileset image into a temporary
 * folder, loads it into a UITMXView, and checks the layers and one tile id. It then swaps in an
 * OrthogonalTiledMapRenderer subclass that records each tile layer's name before drawing it, and
 * checks the layer order over two frames.
 */
package com.milarix.uiengine.nodes;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UITMXViewTest {
	/**
	 * A fresh directory per test for the tileset image and the map file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EngineHost host;

	@After
	public void tearDown() {
		// Disposes the host the test started.
		host.dispose();
	}

	@Test
	public void aTileMapLoadsAndDrawsItsLayers() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		host.run(scene);

		FileHandle dir = Gdx.files.absolute(folder.getRoot().getPath());
		// 32 x 16 holds two 16 x 16 tiles side by side, so the tileset's first gid of 1 gives tile
		// ids 1 and 2.
		Pixmap tiles = new Pixmap(32, 16, Pixmap.Format.RGBA8888);
		tiles.setColor(0.3f, 0.7f, 0.2f, 1);
		tiles.fill();
		PixmapIO.writePNG(dir.child("tiles.png"), tiles);
		tiles.dispose();
		FileHandle map = dir.child("map.tmx");
		// The tileset image is named relative to the map, so it must be written beside map.tmx.
		map.writeString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<map version=\"1.0\" orientation=\"orthogonal\" width=\"2\" height=\"2\" tilewidth=\"16\" tileheight=\"16\">\n"
				+ " <tileset firstgid=\"1\" name=\"tiles\" tilewidth=\"16\" tileheight=\"16\">\n"
				+ "  <image source=\"tiles.png\" width=\"32\" height=\"16\"/>\n </tileset>\n"
				+ " <layer name=\"ground\" width=\"2\" height=\"2\"><data encoding=\"csv\">1,2,2,1</data></layer>\n"
				+ " <layer name=\"top\" width=\"2\" height=\"2\"><data encoding=\"csv\">0,1,0,0</data></layer>\n</map>\n", false);

		// The map path is absolute, so the resolver must take paths as they stand, not as internal
		// or asset paths.
		UITMXView view = new UITMXView(map.path(), new AbsoluteFileHandleResolver());
		assertEquals(2, view.getTiledMap().getLayers().getCount());
		TiledMapTileLayer ground = (TiledMapTileLayer) view.getTiledMap().getLayers().get("ground");
		// libGDX flips TMX rows so that y grows upwards: cell (1, 1) is the second value of the
		// first CSV row, which is 2.
		assertEquals(2, ground.getCell(1, 1).getTile().getId());

		final List<String> drawn = new ArrayList<String>();
		// Set before the view is attached, so every frame draws through this recording renderer.
		view.setRender(new OrthogonalTiledMapRenderer(view.getTiledMap()) {
			@Override
			public void renderTileLayer(TiledMapTileLayer layer) {
				// The name is recorded before the real drawing, so the list holds layers in the
				// order they are drawn.
				drawn.add(layer.getName());
				super.renderTileLayer(layer);
			}
		});
		scene.addChild(view);
		host.frames(2);
		// Two frames, each drawing ground then top, in their file order.
		assertEquals(List.of("ground", "top", "ground", "top"), drawn);
	}
}
