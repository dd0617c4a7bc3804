/*
 * Builds small scene trees on a started EngineHost and checks what they set up and draw: sprites,
 * a nine-patch panel and TrueType labels in a running scene, a synchronous label, a flipped
 * sprite's vertices, a gradient's corner colours, and the atlas a keyframe sprite loads. Each test
 * starts its own host in the shared field so that tearDown can dispose it. Drawing comes from
 * host.run followed by host.frames, and UIStage.getInstance gives the stage whose batch counts the
 * render calls.
 */
package com.milarix.uiengine.nodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.NumberUtils;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTFSync;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneTreeTest {
	/**
	 * Gives each test a fresh directory, deleted afterwards, for the PNG page and atlas file that
	 * the keyframe test writes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by every test before anything else, because tearDown disposes it unconditionally.
	 */
	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	@Test
	public void sceneShowsSpritesNinePatchAndText() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		UISprite sprite = new UISprite(EngineHost.texture(Color.RED));
		// The four 4s are passed as they stand; only the panel's later size of 200 x 100 matters
		// to the test.
		UINineSprite panel = new UINineSprite(EngineHost.texture(Color.BLUE), 4, 4, 4, 4);
		panel.setSize(200, 100);
		UITextLabelTTF label = new UITextLabelTTF("Hello", 24);
		// The green child sprite nests under the red one, so the tree is three levels deep: scene,
		// sprite, child sprite, and the label sits under the panel in the same way.
		sprite.addChild(new UISprite(EngineHost.texture(Color.GREEN)));
		scene.addChild(sprite);
		scene.addChild(panel);
		panel.addChild(label);

		// Nodes are attached before the scene runs, so run has to carry them into the running
		// state, which the assertion on isRunning checks for a node one level down and one two
		// levels down.
		host.run(scene);
		host.frames(2);

		UIStage stage = UIStage.getInstance();
		assertSame(scene, stage.getRunningScene());
		assertTrue(sprite.isRunning() && label.isRunning());
		// 16 is the width expected from the texture that EngineHost.texture makes, since the
		// sprite is given no explicit size.
		assertEquals(16, sprite.getWidth(), 0);
		assertNotNull(label.getTexture());
		assertTrue(label.getWidth() > 0);
		// four textures: red, green, blue nine-patch, and the text
		assertEquals(4, stage.getUISpriteBatch().mRenderCalls);
	}

	@Test
	public void aSyncLabelDrawsItsText() {
		host = new EngineHost().start();
		UITextLabelTTFSync label = new UITextLabelTTFSync("Hello", 24);
		assertNotNull(label.getTexture());
		assertTrue(label.getWidth() > 0);
	}

	@Test
	public void aRotatedRegionFlippedTwiceStaysFlipped() {
		host = new EngineHost().start();
		// The boolean constructor argument is the case the test name calls a rotated region; the
		// assertion only compares vertices before and after the second flip.
		UISprite sprite = new UISprite(EngineHost.texture(Color.RED), true);
		sprite.setFlipX(true);
		// A copy is needed: mVertices itself changes in place, so comparing against the same array
		// would always pass.
		float[] flipped = sprite.mVertices.clone();
		sprite.setFlipX(true);
		// setFlipX(true) sets a state and does not toggle it, so a second call must leave every
		// vertex float exactly as it was.
		assertArrayEquals(flipped, sprite.mVertices, 0f);
	}

	@Test
	public void aTranslucentGradientPremultipliesItsCornersAsAColorViewDoes() {
		host = new EngineHost().start();
		Color start = new Color(1, 0, 0, 0.5f);
		Color end = new Color(0, 0, 1, 0.5f);
		// The direction (0, -1) points downwards, which is why the start colour lands on the top
		// corners and the end colour on the bottom ones.
		UIGradientView gradient = new UIGradientView(start, end, new Vector2(0, -1), 10, 10);
		// top corners take the start color, bottom ones the end color, both premultiplied
		assertEquals(NumberUtils.floatToIntColor(new UIColorView(start, 10, 10).mVertices[UIColorView.C1]),
				NumberUtils.floatToIntColor(gradient.mVertices[UIColorView.C3]));
		// Each colour is compared through a plain UIColorView of the same colour, so the gradient
		// must premultiply exactly as that view does; packing to int makes the check exact.
		assertEquals(NumberUtils.floatToIntColor(new UIColorView(end, 10, 10).mVertices[UIColorView.C1]),
				NumberUtils.floatToIntColor(gradient.mVertices[UIColorView.C1]));
	}

	@Test
	public void aKeyframeSpriteDisposesTheAtlasItLoaded() {
		host = new EngineHost().start();
		FileHandle dir = new FileHandle(folder.getRoot());
		Pixmap strip = new Pixmap(32, 16, Pixmap.Format.RGBA8888);
		PixmapIO.writePNG(dir.child("walk.png"), strip);
		strip.dispose();
		// The atlas describes one 32 x 16 page holding two 16 x 16 regions both named walk, with
		// index 0 at x 0 and index 1 at x 16.
		dir.child("walk.atlas").writeString("\nwalk.png\nsize: 32,16\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n"
				+ "walk\n  rotate: false\n  xy: 0, 0\n  size: 16, 16\n  orig: 16, 16\n  offset: 0, 0\n  index: 0\n"
				+ "walk\n  rotate: false\n  xy: 16, 0\n  size: 16, 16\n  orig: 16, 16\n  offset: 0, 0\n  index: 1\n", false);
		UISpriteKeyframe2D sprite = new UISpriteKeyframe2D(dir.child("walk.atlas").path(), new String[] {"walk", "walk"});
		// The page is taken before dispose, as the sprite's own reference is the thing being
		// released.
		Texture page = sprite.getTexture();
		sprite.dispose();
		// a disposed texture gives up its GL handle
		assertEquals(0, page.getTextureObjectHandle());
	}
}
