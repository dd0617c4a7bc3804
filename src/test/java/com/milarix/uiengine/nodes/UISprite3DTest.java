/*
 * Writes small 3D model files of several formats into a temporary folder, loads them into 3D
 * sprites, and checks materials, texture coordinate flipping and scrolling, animation, MD2
 * keyframe drawing, and the refusal of unknown or broken files. setUp starts a host, runs an empty
 * scene and points dir at the temporary folder, which every file-writing helper uses. The binary
 * helpers build their files with DataOutputStream, so numbers are big-endian and strings are
 * length-prefixed by the string helper, except md2, which fills a little-endian ByteBuffer.
 * Animated models are checked through spinHalfway, and MD2 drawing through the vertex buffers
 * bound in each frame.
 */
package com.milarix.uiengine.nodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.utils.UBJsonWriter;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.RecordingGL;
import com.milarix.uiengine.utils.UIRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UISprite3DTest {
	/**
	 * A fresh directory per test, so helpers writing the same file names never see another test's
	 * files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EngineHost host;
	private UIScene scene;
	/**
	 * Points at the temporary folder; set in setUp before any helper runs.
	 */
	private FileHandle dir;

	@Before
	public void setUp() {
		host = new EngineHost().start();
		scene = new UIScene();
		host.run(scene);
		dir = Gdx.files.absolute(folder.getRoot().getPath());
	}

	@After
	public void tearDown() {
		host.dispose();
	}

	/** One triangle, as Wavefront text. */
	private FileHandle obj() {
		FileHandle file = dir.child("tri.obj");
		// Three positions and three texture coordinates, joined by one face whose corners pair
		// each position with its coordinate by 1-based index.
		file.writeString("v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\nf 1/1 2/2 3/3\n", false);
		return file;
	}

	/** The engine's binary Wavefront form (objb): a textured triangle whose material is in a .mtl beside it. */
	private FileHandle objb() throws IOException {
		// The material file sits beside the model under the name the model refers to; its diffuse
		// colour has red 1, which the test reads back.
		dir.child("tri.mtl").writeString("newmtl mat\nKd 1 0 0\n", false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		string(out, "tri.mtl");
		out.writeInt(0);
		// one mesh: 3 vertices of position and texture coordinates
		out.writeInt(1);
		out.writeInt(15);
		out.writeInt(6);
		out.writeInt(0);
		out.writeInt(1);
		// 15 floats, five per vertex: three of position and two of texture coordinates, so the
		// second vertex's v is at index 9 and is 0 here.
		for (float v : new float[] { 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 }) {
			out.writeFloat(v);
		}
		out.writeInt(0);
		out.writeInt(1);
		// The node, mesh, part and material ids, written in this order, are the ones the index
		// block below refers to.
		for (String id : new String[] { "n", "mesh", "part", "mat", "part" }) {
			string(out, id);
		}
		// Three 16-bit indices make the single triangle.
		out.writeInt(3);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(2);
		out.writeInt(GL20.GL_TRIANGLES);
		string(out, "mesh");
		string(out, "mat");
		out.close();
		FileHandle file = dir.child("tri.objb");
		// Written with append set to false, so the file holds exactly these bytes.
		file.writeBytes(bytes.toByteArray(), false);
		return file;
	}

	/** One triangle on node "n", with an animation "spin" turning it 90 degrees about y in 1 s. */
	private FileHandle g3db() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// UBJSON is the binary JSON form that g3db files use, so the same nesting as a g3dj file
		// is written here through object, array and pop.
		UBJsonWriter json = new UBJsonWriter(bytes);
		json.object();
		json.array("version").value(0).value(1).pop();
		json.set("id", "tri");
		json.array("meshes").object().array("attributes").value("POSITION").pop();
		json.array("vertices");
		for (float v : new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 }) {
			json.value(v);
		}
		json.pop().array("parts").object().set("id", "part").set("type", "TRIANGLES");
		// The five pops close the indices, the part object, the parts array, the mesh object and
		// the meshes array, in that order.
		json.array("indices").value(0).value(1).value(2).pop().pop().pop().pop().pop();
		json.array("materials").object().set("id", "mat").pop().pop();
		json.array("nodes").object().set("id", "n").array("parts").object().set("meshpartid", "part").set("materialid", "mat")
				.pop().pop().pop().pop();
		json.array("animations").object().set("id", "spin").array("bones").object().set("boneId", "n").array("keyframes");
		// At time 0 the rotation is the identity quaternion (0, 0, 0, 1).
		json.object().set("keytime", 0f).array("rotation").value(0f).value(0f).value(0f).value(1f).pop().pop();
		// Keytimes here are in milliseconds, so 1000 is one second; (0, 0.7071, 0, 0.7071) is a
		// quaternion of 90 degrees about y, since sin 45 and cos 45 are both about 0.7071.
		json.object().set("keytime", 1000f).array("rotation").value(0f).value(0.7071f).value(0f).value(0.7071f).pop().pop();
		json.pop().pop().pop().pop().pop();
		json.pop();
		json.close();
		FileHandle file = dir.child("tri.g3db");
		file.writeBytes(bytes.toByteArray(), false);
		return file;
	}

	/**
	 * Writes a string as a 4-byte byte count followed by its UTF-8 bytes, the form every string in
	 * the objb and lqgb files takes.
	 */
	private static void string(DataOutputStream out, String value) throws IOException {
		byte[] bytes = value.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	/**
	 * The engine's binary model (lqgb): a triangle with position, normal and texture
	 * coordinates, a plain material, node "n" and an animation "spin" like the g3db one.
	 */
	private FileHandle lqgb(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0);
		out.writeShort(1);
		out.writeInt(1);
		string(out, "tri");
		// meshes: attributes position, normal, texture coordinates 0
		out.writeInt(1);
		string(out, "mesh");
		out.writeInt(3);
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(6);
		float[] vertices = { 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1 };
		// Only the first 24 floats of the array are written, and the count before them says so; by
		// the attribute list that is eight floats per vertex, so a vertex's first texture
		// coordinate is at offset 6.
		out.writeInt(vertices.length - 1);
		for (int i = 0; i < vertices.length - 1; i++) {
			out.writeFloat(vertices[i]);
		}
		out.writeInt(1);
		string(out, "part");
		out.writeInt(GL20.GL_TRIANGLES);
		out.writeInt(3);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(2);
		// materials: a diffuse colour, no ambient, emissive, specular, reflection or textures
		out.writeInt(1);
		out.writeInt(1);
		string(out, "mat");
		out.writeInt(1);
		out.writeInt(1);
		out.writeFloat(1);
		out.writeFloat(0.5f);
		out.writeFloat(0);
		for (int i = 0; i < 4; i++) {
			out.writeInt(0);
		}
		out.writeFloat(0);
		out.writeFloat(1);
		out.writeInt(0);
		// nodes: no translation, rotation or scale; the mesh; one part; no children
		out.writeInt(1);
		string(out, "n");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1);
		string(out, "mesh");
		out.writeInt(1);
		out.writeInt(1);
		string(out, "mat");
		string(out, "part");
		out.writeInt(0);
		out.writeInt(0);
		// animations: "spin" on node n, two rotation keyframes
		out.writeInt(1);
		out.writeInt(1);
		out.writeInt(1);
		out.writeInt(1);
		string(out, "spin");
		string(out, "n");
		out.writeInt(2);
		// Each key starts with its time, 0 and then 1, followed by the four rotation floats;
		// spinHalfway expects 45 degrees after half a second, as it does for the g3db model.
		for (float[] key : new float[][] { { 0, 0, 0, 0, 1 }, { 1, 0, 0.7071f, 0, 0.7071f } }) {
			out.writeFloat(key[0]);
			out.writeInt(0);
			out.writeInt(1);
			for (int i = 1; i < 5; i++) {
				out.writeFloat(key[i]);
			}
			out.writeInt(0);
		}
		out.close();
		FileHandle file = dir.child(name);
		file.writeBytes(bytes.toByteArray(), false);
		return file;
	}

	/** A Quake II model of one triangle over two keyframes, the second moved 10 along x. */
	private FileHandle md2() {
		// Each section offset follows from the one before it: texture coordinates at 68, triangles
		// 12 bytes later at 80, frames 12 bytes after that at 92, with each frame 52 bytes long.
		int header = 68, texCoords = header, triangles = texCoords + 12, frames = triangles + 12, frameSize = 40 + 12;
		// Two frames after the frame offset give a buffer of 92 + 2 * 52 = 196 bytes, the value
		// written as the last two offsets.
		ByteBuffer b = ByteBuffer.allocate(frames + 2 * frameSize).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(('2' << 24) + ('P' << 16) + ('D' << 8) + 'I').putInt(8).putInt(64).putInt(64).putInt(frameSize).putInt(0);
		b.putInt(3).putInt(3).putInt(1).putInt(0).putInt(2);
		b.putInt(header).putInt(texCoords).putInt(triangles).putInt(frames).putInt(b.capacity()).putInt(b.capacity());
		// Six shorts, the 12 bytes reserved for texture coordinates.
		b.putShort((short) 0).putShort((short) 0).putShort((short) 64).putShort((short) 0).putShort((short) 0).putShort((short) 64);
		// Six more shorts, the 12 bytes reserved for triangles.
		b.putShort((short) 0).putShort((short) 1).putShort((short) 2).putShort((short) 0).putShort((short) 1).putShort((short) 2);
		for (int f = 0; f < 2; f++) {
			// Six floats per frame; the fourth is 10 * f, which moves the second frame 10 along x.
			b.putFloat(1).putFloat(1).putFloat(1).putFloat(10 * f).putFloat(0).putFloat(0);
			// A 16-byte frame name, walk0 or walk1, padded with zeros.
			b.put(new byte[] { 'w', 'a', 'l', 'k', (byte) ('0' + f), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			// The frame's 12 remaining bytes of vertex data, identical in both frames.
			b.put(new byte[] { 0, 0, 0, 0, 10, 0, 0, 0, 0, 10, 0, 0 });
		}
		FileHandle file = dir.child("walk.md2");
		file.writeBytes(b.array(), false);
		return file;
	}

	private static Quaternion rotation(ModelInstance instance) {
		// Reads the rotation from the local transform of node n, the node both animated formats
		// name.
		return instance.getNode("n").localTransform.getRotation(new Quaternion());
	}

	/** Plays "spin" for half of its second. */
	private static void spinHalfway(ModelInstance instance) {
		// A new controller is made on each call, so the animation starts from time 0 each time.
		AnimationController controller = new AnimationController(instance);
		controller.setAnimation("spin");
		controller.update(0.5f);
		// Half of the 90-degree spin, with one degree of tolerance.
		assertEquals(45, rotation(instance).getAngleAround(0, 1, 0), 1f);
	}

	/** The vertex buffers the renderer is given while a frame is drawn. */
	private Set<Integer> buffersDrawnInAFrame() {
		// Records the vertex buffers bound during exactly one frame, which the MD2 checks compare
		// from frame to frame.
		try (RecordingGL gl = new RecordingGL()) {
			host.frames(1);
			return gl.arrayBuffersBound;
		}
	}

	@Test
	public void spritesLoadEachModelFormatAndAnimate() throws IOException {
		UISprite3D objSprite = new UISprite3D(100, 100, 100, obj(), null);
		assertEquals(1, objSprite.getModel().meshes.size);
		scene.addChild(objSprite);

		// The extra true flag is the case the comment below checks: flipped texture coordinates.
		UISprite3D objbSprite = new UISprite3D(100, 100, 100, objb(), null, true);
		assertEquals(1f, objbSprite.getModel().materials.get(0).get(ColorAttribute.class, ColorAttribute.Diffuse).color.r, 0f);
		// flipped texture coordinates: the second vertex's v of 0 becomes 1
		float[] objbVertices = new float[15];
		objbSprite.getModel().meshes.get(0).getVertices(objbVertices);
		// Index 9 is the second vertex's v, written as 0 in the objb file; 1 - 0 gives the
		// expected 1.
		assertEquals(1, objbVertices[9], 0f);

		UISprite3D g3dbSprite = new UISprite3D(100, 100, 100, g3db(), null);
		scene.addChild(g3dbSprite);
		spinHalfway(g3dbSprite.getModelInstance());

		// lqm models are read by the engine's lqgb loader, and their texture coordinates scroll
		UISprite3DWorld world = new UISprite3DWorld(new PerspectiveCamera(), 100, 100, 100, lqgb("tri.lqm"), null, false);
		scene.addChild(world);
		spinHalfway(world.getModelInstance());
		// 24 floats, all three vertices of the lqgb mesh at eight floats each.
		float[] before = new float[24];
		world.getModelInstance().model.meshes.get(0).getVertices(before);
		world.setAttributeUVOff(0.25f, 0);
		float[] after = new float[24];
		world.getModelInstance().model.meshes.get(0).getVertices(after);
		// Offset 6 is the first vertex's u, which grows by the 0.25 passed in; v at 7 and position
		// x at 0 stay as loaded.
		assertEquals(before[6] + 0.25f, after[6], 1e-6f);
		assertEquals(before[7], after[7], 0f);
		assertEquals(before[0], after[0], 0f);

		UISpriteMd2 md2Sprite = new UISpriteMd2(100, 100, 100, md2(), null);
		scene.addChild(md2Sprite);
		// Two frames with all four sprites attached, before the others are removed.
		host.frames(2);
		// the MD2 sprite shows one keyframe per frame, each its own mesh
		scene.removeChild(objSprite);
		scene.removeChild(g3dbSprite);
		scene.removeChild(world);
		Set<Integer> first = buffersDrawnInAFrame();
		Set<Integer> second = buffersDrawnInAFrame();
		// One buffer per frame, different in consecutive frames, and the third frame's equals the
		// first's: the sprite switches between its two keyframe meshes in turn.
		assertEquals(1, first.size());
		assertEquals(1, second.size());
		assertNotEquals(first, second);
		assertEquals(first, buffersDrawnInAFrame());
	}

	@Test
	public void unknownAndBrokenModelFilesAreRefused() {
		// A file with an extension no loader handles.
		FileHandle other = dir.child("tri.fbx");
		other.writeString("?", false);
		try {
			new UISprite3D(10, 10, 10, other, null);
			fail();
		} catch (UIRuntimeException expected) {
			assertTrue(expected.getMessage().contains("Unsupported"));
		}
		FileHandle notMd2 = dir.child("bad.md2");
		// The text is longer than the 68-byte header, so the loader has a whole header to reject
		// and does not fail first on a short read.
		notMd2.writeString("IDP3 and more than sixty-eight bytes of something that is not a Quake II model at all", false);
		try {
			new UISpriteMd2(10, 10, 10, notMd2, null);
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("Not an MD2 model"));
		}
	}

	@Test
	public void aRefusedReloadLeavesNoDisposedModelToDisposeAgain() {
		// Loads a valid model first, so the sprite holds a model when the reload is refused.
		UISprite3D sprite = new UISprite3D(10, 10, 10, obj(), null);
		FileHandle other = dir.child("tri.fbx");
		other.writeString("?", false);
		try {
			sprite.load3DModel(other, null);
			fail();
		} catch (UIRuntimeException expected) {
		}
		// The test passes only if dispose after the refused reload throws nothing.
		sprite.dispose();
	}

	@Test
	public void uvOffsetsAfterReloadingAnLqmWorldWithAnObjLeaveTheNewMeshAsLoaded() throws IOException {
		UISprite3DWorld world = new UISprite3DWorld(new PerspectiveCamera(), 100, 100, 100, lqgb("tri.lqm"), null, false);
		// The world is loaded from an lqm file and then reloaded from a plain obj file.
		world.load3DModel(obj(), null, false);
		Mesh mesh = world.getModelInstance().model.meshes.get(0);
		// getVertexSize is in bytes, so dividing by 4 gives floats per vertex.
		float[] loaded = new float[mesh.getNumVertices() * mesh.getVertexSize() / 4];
		mesh.getVertices(loaded);
		world.setAttributeUVOff(0.25f, 0);
		float[] after = new float[loaded.length];
		mesh.getVertices(after);
		// The offset may not touch the obj mesh's vertices: they must equal those read right after
		// loading.
		assertArrayEquals(loaded, after, 0f);
	}
}
