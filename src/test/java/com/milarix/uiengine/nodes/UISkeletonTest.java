/*
 * Loads a Spine skeleton written to a temporary folder and checks its sizing, animation playback,
 * lookups by name and index, flipping, and how opacity reaches the vertex colours. setUp starts a
 * host and runs an empty scene before each test, and tearDown disposes the host. The skeleton
 * helper writes a PNG page, an atlas with one region and a skeleton JSON with one bone holding
 * that region, then builds a UISkeleton from the JSON and atlas files.
 */
package com.milarix.uiengine.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.NumberUtils;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UISkeletonTest {
	/**
	 * Gives each test its own directory for the three files, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EngineHost host;
	/**
	 * Already running when a test adds a skeleton to it, so frames drawn by the host update that
	 * skeleton.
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

	/** A Spine 3.5 skeleton: an arm bone holding a 20 x 40 box, and a second-long spin of 90 degrees. */
	private UISkeleton skeleton() {
		// The temporary folder is taken as an absolute file handle, so the atlas's page name
		// resolves beside it.
		FileHandle dir = Gdx.files.absolute(folder.getRoot().getPath());
		// The page is larger than the 20 x 40 region it holds; the atlas places the region at its
		// origin.
		Pixmap page = new Pixmap(32, 64, Pixmap.Format.RGBA8888);
		page.setColor(0, 0.5f, 1, 1);
		page.fill();
		PixmapIO.writePNG(dir.child("arm.png"), page);
		page.dispose();
		// One region named box with index -1, the name the JSON's slot and skin refer to.
		dir.child("arm.atlas").writeString("\narm.png\nsize: 32,64\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n"
				+ "box\n  rotate: false\n  xy: 0, 0\n  size: 20, 40\n  orig: 20, 40\n  offset: 0, 0\n  index: -1\n", false);
		dir.child("arm.json").writeString("{\"skeleton\": {\"spine\": \"3.5.51\", \"width\": 20, \"height\": 40},"
				+ "\"bones\": [{\"name\": \"root\"}, {\"name\": \"arm\", \"parent\": \"root\", \"length\": 40}],"
				+ "\"slots\": [{\"name\": \"body\", \"bone\": \"arm\", \"attachment\": \"box\"}],"
				+ "\"skins\": {\"default\": {\"body\": {\"box\": {\"width\": 20, \"height\": 40}}}},"
				+ "\"animations\": {\"spin\": {\"bones\": {\"arm\": {\"rotate\": ["
				+ "{\"time\": 0, \"angle\": 0}, {\"time\": 1, \"angle\": 90}]}}}}}", false);
		return new UISkeleton(dir.child("arm.json"), dir.child("arm.atlas"));
	}

	@Test
	public void aSkeletonLoadsAndPlaysAnAnimation() {
		UISkeleton skeleton = skeleton();
		scene.addChild(skeleton);
		// sized to its attachments
		assertEquals(20, skeleton.getWidth(), 1e-3f);
		assertEquals(40, skeleton.getHeight(), 1e-3f);
		assertFalse(skeleton.isRunningAnimation());

		// Track 0, not looping: after its one second the animation holds its last key.
		skeleton.setAnimation(0, "spin", false);
		// 30 frames of 1/60 s make half a second, so the arm should be at about 45 of its 90
		// degrees; the 3 degree tolerance allows for interpolation and per-frame steps.
		host.frames(30, 1 / 60f);
		assertTrue(skeleton.isRunningAnimation());
		assertEquals(45, skeleton.findBone("arm").getRotation(), 3f);

		// 60 more frames bring the total to 1.5 s, past the 1 s end, so the arm rests exactly at
		// 90.
		host.frames(60, 1 / 60f);
		assertEquals(90, skeleton.findBone("arm").getRotation(), 1e-3f);
		skeleton.clearTrack();
		// Two frames are drawn after clearing the track before the animation is expected to report
		// it has stopped.
		host.frames(2);
		assertFalse(skeleton.isRunningAnimation());
	}

	@Test
	public void bonesAndSlotsAreFoundByNameAndIndex() {
		UISkeleton skeleton = skeleton();
		// The arm is the second bone listed, after root, hence index 1; the only slot, body, is
		// index 0.
		assertEquals(1, skeleton.findBoneIndex("arm"));
		assertEquals(0, skeleton.findSlotIndex("body"));
		// Names that are not in the skeleton give -1 instead of throwing.
		assertEquals(-1, skeleton.findBoneIndex("leg"));
		assertEquals(-1, skeleton.findSlotIndex("head"));
		skeleton.setFlipX(true);
		assertTrue(skeleton.isFlipX());
		assertFalse(skeleton.isFlipY());
	}

	@Test
	public void aHalfOpaqueSkeletonIsPremultipliedOnce() {
		UISkeleton skeleton = skeleton();
		scene.addChild(skeleton);
		skeleton.setOpacity(0.5f);
		host.frames(1);
		RegionAttachment box = (RegionAttachment) skeleton.findSlot("body").getAttachment();
		// World vertices hold x, y, packed colour, u and v for each corner, so index 2 is the
		// first corner's colour.
		int color = NumberUtils.floatToIntColor(box.getWorldVertices()[2]);
		// white at half opacity: red 1 * 0.5, not 1 * 0.5 * 0.5
		assertEquals(127, color & 0xff);
	}
}
