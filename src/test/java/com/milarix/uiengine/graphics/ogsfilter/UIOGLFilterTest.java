/*
 * Runs every OpenGL filter once on a small solid texture against a recording GL. For each filter
 * the test counts draw calls and frame buffer binds, lists uniforms set on names the shaders lack,
 * and checks that the output texture keeps the input width. RecordingGL is created after the
 * engine host starts, and it is closed before the host is disposed.
 */
package com.milarix.uiengine.graphics.ogsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.RecordingGL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIOGLFilterTest {
	private EngineHost host;
	/** Records from before the filters build their shaders, so it sees their sources. */
	private RecordingGL gl;

	@Before
	public void setUp() {
		host = new EngineHost().start();
		gl = new RecordingGL();
	}

	@After
	public void tearDown() {
		gl.close();
		host.dispose();
	}

	private static Texture texture() {
		// The 32 x 16 size gives the width that assertFilters checks on each result. The pixmap is
		// disposed once it is uploaded into the texture.
		Pixmap pixmap = new Pixmap(32, 16, Pixmap.Format.RGBA8888);
		pixmap.setColor(0.2f, 0.6f, 0.9f, 1f);
		pixmap.fill();
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	/** Builds the filter on a texture, runs its passes, and checks what they drew with. */
	private void assertFilters(UIOGLFilter filter, int passes) {
		String name = filter.getClass().getSimpleName();
		// The counters are cleared before each filter, so the totals cover only this filter's
		// onRender.
		gl.draws = 0;
		gl.framebufferBinds = 0;
		gl.missingUniforms.clear();
		filter.onRender();
		assertEquals(name + " passes", passes, gl.draws);
		// Each pass is expected to bind exactly one frame buffer, so binds equal draws.
		assertEquals(name + " renders into its frame buffers", passes, gl.framebufferBinds);
		// A non-empty list names uniforms the filter sets that its linked shader does not declare.
		assertTrue(name + " sets uniforms its shaders lack: " + gl.missingUniforms, gl.missingUniforms.isEmpty());
		Texture result = filter.getTexture();
		assertNotNull(name, result);
		assertEquals(32, result.getWidth());
		filter.dispose();
	}

	@Test
	public void eachFilterBuildsItsShaderAndRunsItsPassesOnATexture() throws Exception {
		Class<?>[] singlePass = { UIBrightnessOGLFilter.class, UIBulgeDistortionOGLFilter.class, UICGAColorspaceOGLFilter.class,
				UIColorBalanceOGLFilter.class, UIContrastOGLFilter.class, UICrosshatchOGLFilter.class, UIDilation1OGLFilter.class,
				UIDilation2OGLFilter.class, UIEdgeDetectionOGLFilter.class, UIEmbossOGLFilter.class, UIExposureOGLFilter.class,
				UIFalseColorOGLFilter.class, UIGammaOGLFilter.class, UIGaussianBlurHorizOGLFilter.class,
				UIGaussianBlurVertiOGLFilter.class, UIGlassSphereOGLFilter.class, UIGrayScaleOGLFilter.class, UIHazeOGLFilter.class,
				UIHighlightShadowOGLFilter.class, UIHueOGLFilter.class, UIInvertOGLFilter.class, UIKuwaharaOGLFilter.class,
				UILaplacianOGLFilter.class, UIMonochromeOGLFilter.class, UINonMaximumSuppressionOGLFilter.class,
				UIOpacityOGLFilter.class, UIPatternOGLFilter.class, UIPixelationOGLFilter.class, UIPosterizeOGLFilter.class,
				UIRGBDilation1OGLFilter.class, UIRGBDilation2OGLFilter.class, UIRGBOGLFilter.class, UISaturationOGLFilter.class,
				UISepiaOGLFilter.class, UISharpnessOGLFilter.class, UISketchOGLFilter.class, UISphereRefractionOGLFilter.class,
				UISwirlOGLFilter.class, UIThree_x_three_ConvolutionOGLFilter.class, UIToonOGLFilter.class,
				UIVignetteOGLFilter.class, UIWeakPixelInclusionOGLFilter.class, UIWhiteBalanceOGLFilter.class };
		// Each class is built through its one-Texture constructor by reflection. A class without
		// that constructor throws, and the test fails.
		for (Class<?> type : singlePass) {
			assertFilters((UIOGLFilter) type.getConstructor(Texture.class).newInstance(texture()), 1);
		}
		// The interpolate filter and each edge-detection shader type take two input textures, yet
		// still draw a single pass.
		assertFilters(new UIInterpolateOGLFilter(texture(), texture()), 1);
		for (UIEdgeDetectionOGLFilter.ShaderType type : UIEdgeDetectionOGLFilter.ShaderType.values()) {
			assertFilters(new UIEdgeDetectionOGLFilter(texture(), texture(), type), 1);
		}
		// the separable blurs draw once per direction
		assertFilters(new UIBoxBlurOGLFilter(texture()), 2);
		assertFilters(new UIGaussianBlurOGLFilter(texture()), 2);
	}
}
