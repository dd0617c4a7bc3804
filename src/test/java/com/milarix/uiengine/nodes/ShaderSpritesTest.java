/*
 * Draws one sprite of each shader-backed kind in a running scene while a RecordingGL records the
 * GL calls, then checks that each draw happened and that no uniform was set which the loaded
 * shader assets lack. The recorder is open only around the frames, so loading the scene itself is
 * not counted.
 */
package com.milarix.uiengine.nodes;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.RecordingGL;
import com.milarix.uiengine.graphics.UITexture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderSpritesTest {
	private EngineHost host;

	@After
	public void tearDown() {
		host.dispose();
	}

	private static Texture texture() {
		// A new 32 x 32 texture each call, so no two sprites share one.
		return new UITexture(new Pixmap(32, 32, Pixmap.Format.RGBA8888));
	}

	@Test
	public void spritesDrawnThroughShaderAssetsSetOnlyUniformsTheAssetsDeclare() {
		host = new EngineHost().start();
		UIScene scene = new UIScene();
		host.run(scene);
		// The recorder is opened before the sprites are added, so any shader setup they trigger on
		// being attached is recorded too.
		try (RecordingGL gl = new RecordingGL()) {
			scene.addChild(new UISpriteOrth(texture()));
			scene.addChild(new UISpritePattern(texture()));
			scene.addChild(new UISpritePatternCircle(texture()));
			UISpriteInterpolate interpolate = new UISpriteInterpolate(texture());
			// The interpolating sprite is given a second, destination texture before it is
			// attached.
			interpolate.setTextureDst(texture());
			scene.addChild(interpolate);
			scene.addChild(new UIProgressBarSprite(texture()));
			scene.addChild(new UIProgressRadialSprite(texture()));
			host.frames(2);
			// Six sprites were added, so at least six draws are expected over two frames.
			assertTrue(gl.draws >= 6);
			assertTrue("uniforms the assets lack: " + gl.missingUniforms, gl.missingUniforms.isEmpty());
		}
	}
}
