/*
 * Loads particle systems from files written into a temporary folder and checks emission, ageing,
 * automatic removal, cloning, a libGDX effect node and the refusal of a system whose image is
 * missing. setUp starts a host and runs an empty scene before each test, so systems added to it
 * are updated as host.frames advances time; tearDown disposes the host. The particleFile helper
 * writes a PNG image and a plist emitter naming an image, and each test passes the texture name it
 * needs.
 */
package com.milarix.uiengine.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.utils.UIRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.Writer;

@RunWith(RobolectricTestRunner.class)
public class UIParticleSystemTest {
	/**
	 * A fresh directory per test for the image, plist and effect files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EngineHost host;
	/**
	 * Already running in setUp, so systems added to it start updating on the next frame.
	 */
	private UIScene scene;

	@Before
	public void setUp() {
		host = new EngineHost().start();
		scene = new UIScene();
		host.run(scene);
	}

	@After
	public void tearDown() {
		host.dispose();
	}

	/** The test's folder, with a particle image dot.png in it. */
	private FileHandle folderWithImage() {
		// The folder is taken as an absolute file handle, so names inside the plist and effect
		// files resolve relative to it.
		FileHandle dir = Gdx.files.absolute(folder.getRoot().getPath());
		// A 4 x 4 image filled white.
		Pixmap dot = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
		dot.setColor(1, 1, 1, 1);
		dot.fill();
		PixmapIO.writePNG(dir.child("dot.png"), dot);
		dot.dispose();
		return dir;
	}

	/** A gravity emitter as a plist: 1 s of emission, particles living 0.3 s, its image beside it. */
	private FileHandle particleFile(String textureFileName) {
		FileHandle dir = folderWithImage();

		StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>");
		// Key and value pairs, each value written as a real; the test's numbers follow from
		// maxParticles 20, duration 1 and particleLifespan 0.3.
		String[] reals = { "maxParticles", "20", "angle", "90", "angleVariance", "10", "duration", "1", "startColorRed", "1",
				"startColorGreen", "0.5", "startColorBlue", "0", "startColorAlpha", "1", "startColorVarianceRed", "0",
				"startColorVarianceGreen", "0", "startColorVarianceBlue", "0", "startColorVarianceAlpha", "0", "finishColorRed", "1",
				"finishColorGreen", "0", "finishColorBlue", "0", "finishColorAlpha", "0", "finishColorVarianceRed", "0",
				"finishColorVarianceGreen", "0", "finishColorVarianceBlue", "0", "finishColorVarianceAlpha", "0",
				"startParticleSize", "8", "startParticleSizeVariance", "2", "finishParticleSize", "2",
				"finishParticleSizeVariance", "0", "sourcePositionVariancex", "5", "sourcePositionVariancey", "5",
				"emitterType", "0", "gravityx", "0", "gravityy", "-50", "speed", "100", "speedVariance", "10",
				"radialAcceleration", "0", "radialAccelVariance", "0", "tangentialAcceleration", "0",
				"tangentialAccelVariance", "0", "particleLifespan", "0.3", "particleLifespanVariance", "0" };
		// Steps by two, so reals[i] is a key and reals[i + 1] its value.
		for (int i = 0; i < reals.length; i += 2) {
			plist.append("<key>").append(reals[i]).append("</key><real>").append(reals[i + 1]).append("</real>");
		}
		// The texture name is a string and goes last, so tests can vary it.
		plist.append("<key>textureFileName</key><string>").append(textureFileName).append("</string></dict></plist>");
		FileHandle file = dir.child("fire.plist");
		// Written as UTF-8 with append false, matching the encoding the XML declaration names.
		file.writeString(plist.toString(), false, "UTF-8");
		return file;
	}

	@Test
	public void aSystemLoadsEmitsAgesAndRemovesItsParticles() {
		// The plist names images/dot.png while the image sits directly beside it; the test expects
		// construction to succeed all the same.
		UIParticleSystemQuad system = new UIParticleSystemQuad(particleFile("images/dot.png"));
		// Removal on finish is what lets the test expect the node to leave the scene by itself.
		system.setAutoRemoveOnFinish(true);
		scene.addChild(system);
		// Nothing is emitted before a frame is drawn.
		assertEquals(0, system.getParticleCount());

		// 6 frames of 0.05 s are 0.3 s; at 20 particles over a 0.3 s life the rate is about 67 per
		// second, about 20 in that time, and maxParticles caps the count at 20.
		host.frames(6, 0.05f);
		int emitted = system.getParticleCount();
		assertTrue("emits about 20 / 0.3 s per second: " + emitted, emitted > 5 && emitted <= 20);
		assertTrue(system.isActive());

		// emission ends after its second, then the last particles die and the node leaves
		host.frames(20, 0.05f);
		assertFalse(system.isActive());
		// Another 0.5 s outlives the 0.3 s particle life, so all particles are gone and the
		// finished system has removed itself.
		host.frames(10, 0.05f);
		assertEquals(0, system.getParticleCount());
		assertNull(system.getParentNode());
		assertEquals(0, scene.getChildrenCount());
	}

	@Test
	public void aSystemWhoseTotalWasLoweredCopiesAndEmits() {
		UIParticleSystemQuad system = new UIParticleSystemQuad(particleFile("dot.png"));
		// Lowered from the plist's 20 before cloning, so the copy must keep the new total, not the
		// file's.
		system.setTotalParticles(10);
		UIParticleSystemQuad copy = (UIParticleSystemQuad) system.clone();
		assertEquals(10, copy.getTotalParticles());
		scene.addChild(copy);
		host.frames(6, 0.05f);
		// After 0.3 s the copy emits, and no more than its total of 10.
		assertTrue(copy.getParticleCount() > 0 && copy.getParticleCount() <= 10);
	}

	@Test
	public void aLibGdxEffectFilePlaysInItsNode() throws IOException {
		FileHandle dir = folderWithImage();
		// a libGDX effect written by libGDX: half a second of emission, particles living 0.2 s
		ParticleEmitter emitter = new ParticleEmitter();
		emitter.setName("sparks");
		// Low duration 500 ms, emission up to 40 per second, life up to 200 ms, x scale up to 4
		// and at most 20 particles.
		emitter.getDuration().setLow(500);
		emitter.getEmission().setHigh(40);
		emitter.getLife().setHigh(200);
		emitter.getXScale().setHigh(4);
		emitter.setMaxParticleCount(20);
		// The image path is relative, resolved against the folder the effect file is loaded from.
		emitter.setImagePaths(Array.with("dot.png"));
		ParticleEffect written = new ParticleEffect();
		written.getEmitters().add(emitter);
		Writer writer = dir.child("sparks.p").writer(false);
		written.save(writer);
		writer.close();

		UIParticleSystemGdx system = new UIParticleSystemGdx(dir.child("sparks.p"));
		// The effect is started by the test itself before the node is attached.
		system.getParticleEffect().start();
		scene.addChild(system);
		// 0.3 s in, within the 0.5 s of emission, so some particles are alive.
		host.frames(6, 0.05f);
		assertTrue(system.getParticleEffect().getEmitters().first().getActiveCount() > 0);
		// 1 s more gives 1.3 s, past the 0.5 s emission plus the 0.2 s life, so the effect is
		// complete and no particle is left.
		host.frames(20, 0.05f);
		assertTrue(system.getParticleEffect().isComplete());
		assertEquals(0, system.getParticleEffect().getEmitters().first().getActiveCount());
	}

	@Test
	public void aSystemWithoutItsImageIsRefused() {
		try {
			// The plist names an image that was never written, which must make construction fail
			// with this message.
			new UIParticleSystemQuad(particleFile("missing.png"));
			fail();
		} catch (UIRuntimeException expected) {
			assertTrue(expected.getMessage().contains("without a texture"));
		}
	}
}
