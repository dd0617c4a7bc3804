package com.milarix.uiengine.graphics.ogsfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UIOGLFilterTest {
	private EngineHost host;
	private GL20 standIn;
	/** What the filters draw, seen through the renderer stand-in. */
	private final HashMap<Integer, String> shaderSources = new HashMap<Integer, String>();
	private final HashMap<Integer, String> programSources = new HashMap<Integer, String>();
	private final List<String> missingUniforms = new ArrayList<String>();
	private int draws;
	private int framebufferBinds;

	@Before
	public void setUp() {
		host = new EngineHost().start();
		standIn = Gdx.gl20;
		GL20 recording = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "glShaderSource":
				shaderSources.put((Integer) args[0], (String) args[1]);
				break;
			case "glAttachShader":
				programSources.merge((Integer) args[0], shaderSources.get(args[1]), String::concat);
				break;
			case "glGetUniformLocation":
				if (!Pattern.compile("\\b" + args[1] + "\\b").matcher(programSources.get(args[0])).find()) {
					missingUniforms.add((String) args[1]);
				}
				break;
			case "glDrawArrays":
			case "glDrawElements":
				draws++;
				break;
			case "glBindFramebuffer":
				if ((Integer) args[1] != 0) {
					framebufferBinds++;
				}
				break;
			}
			try {
				return method.invoke(standIn, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
		Gdx.gl = recording;
		Gdx.gl20 = recording;
	}

	@After
	public void tearDown() {
		Gdx.gl = standIn;
		Gdx.gl20 = standIn;
		host.dispose();
	}

	private static Texture texture() {
		Pixmap pixmap = new Pixmap(32, 16, Pixmap.Format.RGBA8888);
		pixmap.setColor(0.2f, 0.6f, 0.9f, 1f);
		pixmap.fill();
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	/** Builds the filter on a texture, runs its passes, and checks what they drew with. */
	private void assertFilters(UIOGLFilter filter, int passes) {
		draws = 0;
		framebufferBinds = 0;
		missingUniforms.clear();
		filter.onRender();
		String name = filter.getClass().getSimpleName();
		assertEquals(name + " passes", passes, draws);
		assertEquals(name + " renders into its frame buffers", passes, framebufferBinds);
		assertTrue(name + " sets uniforms its shaders lack: " + missingUniforms, missingUniforms.isEmpty());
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
		for (Class<?> type : singlePass) {
			Constructor<?> constructor = type.getConstructor(Texture.class);
			assertFilters((UIOGLFilter) constructor.newInstance(texture()), 1);
		}
		assertFilters(new UIInterpolateOGLFilter(texture(), texture()), 1);
		for (UIEdgeDetectionOGLFilter.ShaderType type : UIEdgeDetectionOGLFilter.ShaderType.values()) {
			assertFilters(new UIEdgeDetectionOGLFilter(texture(), texture(), type), 1);
		}
		// the separable blurs draw once per direction
		assertFilters(new UIBoxBlurOGLFilter(texture()), 2);
		assertFilters(new UIGaussianBlurOGLFilter(texture()), 2);
	}
}
