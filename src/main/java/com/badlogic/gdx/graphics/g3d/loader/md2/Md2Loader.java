/*
 * load reads the whole file into a little-endian buffer, checks the magic and version, then reads
 * the header counts and offsets. Texture coordinates and triangles are read once and shared by all
 * frames. A single positions array is refilled for each frame and passed to buildFrame, which
 * copies what it needs. Call load before getFrames; each load replaces the previous frames, and a
 * failed header check leaves them unchanged.
 */
package com.badlogic.gdx.graphics.g3d.loader.md2;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The engine's loader of keyframed MD2 models (the Quake II format, little endian): each frame
 * becomes a ModelData of its own, with one mesh of the frame's triangles (position and texture
 * coordinates) and one plain material, so that UISpriteMd2 shows the frames in turn.
 */
public class Md2Loader {
	/**
	 * The magic as an int: the four bytes I, D, P, 2 read little-endian.
	 */
	private static final int MD2_IDENT = ('2' << 24) + ('P' << 16) + ('D' << 8) + 'I';
	private static final int MD2_VERSION = 8;

	/**
	 * Starts empty and is only ever set to a non-null array, so getFrames never returns null.
	 */
	private ModelData[] frames = new ModelData[0];

	/**
	 * Reads the file; the frames are then returned by {@link #getFrames()}.
	 */
	public void load(FileHandle file) {
		ByteBuffer in = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN);
		// 68 bytes is seventeen 4-byte header fields. Only the first fifteen are read, because
		// later sections are reached by seeking to their offsets.
		if (in.remaining() < 68 || in.getInt() != MD2_IDENT || in.getInt() != MD2_VERSION) {
			throw new GdxRuntimeException("Not an MD2 model: " + file);
		}
		int skinWidth = in.getInt();
		int skinHeight = in.getInt();
		in.getInt(); // frame size
		in.getInt(); // skins
		int numVertices = in.getInt();
		int numTexCoords = in.getInt();
		int numTriangles = in.getInt();
		in.getInt(); // gl commands
		int numFrames = in.getInt();
		in.getInt(); // skins offset
		int texCoordsOffset = in.getInt();
		int trianglesOffset = in.getInt();
		int framesOffset = in.getInt();

		float[] texCoords = new float[numTexCoords * 2];
		in.position(texCoordsOffset);
		for (int i = 0; i < numTexCoords; i++) {
			// Coordinates are stored in skin pixels, and dividing by the skin size maps them to
			// 0..1. For example, s = 64 on a 256-wide skin gives 0.25.
			texCoords[i * 2] = in.getShort() / (float) skinWidth;
			texCoords[i * 2 + 1] = in.getShort() / (float) skinHeight;
		}

		// Six shorts per triangle: three vertex indices, then three texture coordinate indices,
		// the layout buildFrame reads.
		short[] triangles = new short[numTriangles * 6];
		in.position(trianglesOffset);
		for (int i = 0; i < triangles.length; i++) {
			triangles[i] = in.getShort();
		}

		frames = new ModelData[numFrames];
		// Reused for every frame, which works because buildFrame copies the values into its own
		// vertex array.
		float[] positions = new float[numVertices * 3];
		in.position(framesOffset);
		for (int f = 0; f < numFrames; f++) {
			// Each frame starts with a scale vector and a translation vector, then a 16-byte name,
			// then four bytes per vertex.
			float sx = in.getFloat(), sy = in.getFloat(), sz = in.getFloat();
			float tx = in.getFloat(), ty = in.getFloat(), tz = in.getFloat();
			byte[] name = new byte[16];
			in.get(name);
			for (int v = 0; v < numVertices; v++) {
				// Quake's z axis points up: it becomes y here.
				float x = (in.get() & 0xff) * sx + tx;
				// Masking with 0xff reads each byte as 0..255. For example, byte 200 with scale
				// 0.1 and translation -10 gives 10.
				float y = (in.get() & 0xff) * sy + ty;
				float z = (in.get() & 0xff) * sz + tz;
				in.get(); // normal index
				// Stored as (x, z, -y). Negating the old y after the swap makes this a rotation,
				// so handedness is kept.
				positions[v * 3] = x;
				positions[v * 3 + 1] = z;
				positions[v * 3 + 2] = -y;
			}
			// trim strips NUL padding at both ends, since String.trim removes every char up to and
			// including space.
			frames[f] = buildFrame(new String(name).trim(), positions, texCoords, triangles);
		}
	}

	/**
	 * The frames of the last model read, in file order.
	 */
	public ModelData[] getFrames() {
		return frames;
	}

	/**
	 * Unrolls each triangle into three new vertices of five floats (x, y, z, u, v). Corners that
	 * share a position but not texture coordinates therefore stay distinct, and the indices simply
	 * count 0, 1, 2 and on.
	 */
	private static ModelData buildFrame(String name, float[] positions, float[] texCoords, short[] triangles) {
		int numTriangles = triangles.length / 6;
		float[] vertices = new float[numTriangles * 3 * 5];
		short[] indices = new short[numTriangles * 3];
		int vi = 0;
		for (int t = 0; t < numTriangles; t++) {
			for (int c = 0; c < 3; c++) {
				int vertex = triangles[t * 6 + c];
				int texCoord = triangles[t * 6 + 3 + c];
				vertices[vi++] = positions[vertex * 3];
				vertices[vi++] = positions[vertex * 3 + 1];
				vertices[vi++] = positions[vertex * 3 + 2];
				vertices[vi++] = texCoords[texCoord * 2];
				vertices[vi++] = texCoords[texCoord * 2 + 1];
				indices[t * 3 + c] = (short) (t * 3 + c);
			}
		}

		ModelData data = new ModelData();
		ModelMeshPart meshPart = new ModelMeshPart();
		meshPart.id = name + "_part";
		meshPart.primitiveType = GL20.GL_TRIANGLES;
		meshPart.indices = indices;
		ModelMesh mesh = new ModelMesh();
		mesh.id = name;
		// The attribute order matches the five floats written per vertex above.
		mesh.attributes = new VertexAttribute[] { VertexAttribute.Position(), VertexAttribute.TexCoords(0) };
		mesh.vertices = vertices;
		mesh.parts = new ModelMeshPart[] { meshPart };
		data.meshes.add(mesh);

		// Each frame gets its own white material with id default, which the node part refers to.
		ModelMaterial material = new ModelMaterial();
		material.id = "default";
		material.diffuse = new Color(Color.WHITE);
		data.materials.add(material);

		ModelNodePart nodePart = new ModelNodePart();
		nodePart.meshPartId = meshPart.id;
		nodePart.materialId = material.id;
		// One node ties the mesh part to the material by id.
		ModelNode node = new ModelNode();
		node.id = name;
		node.meshId = mesh.id;
		node.parts = new ModelNodePart[] { nodePart };
		data.nodes.add(node);
		return data;
	}
}
