/*
 * Reads a binary model into libGDX ModelData through a UIBinaryReader over the file's stream.
 * loadModelData opens the reader, and readModel checks the two version shorts before reading
 * meshes, materials, nodes and animations in that fixed order. Each section starts where the
 * previous one stopped, so the reads must match the file layout field for field. Optional values
 * sit behind an int flag where 1 means present; some sections reject other flag values and others
 * treat them as absent. The reader field is state shared by every read method and is replaced on
 * each load.
 */
package com.badlogic.gdx.graphics.g3d.loader;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelAnimation;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodeKeyframe;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.DataInputStream;

public class LqgbModelLoader extends com.badlogic.gdx.assets.loaders.ModelLoader<com.badlogic.gdx.assets.loaders.ModelLoader.ModelParameters> {
	/**
	 * Assigned by each loadModelData call and read by every read method; null until the first
	 * load.
	 */
	com.milarix.uiengine.utils.UIBinaryReader reader;
	/**
	 * Scratch quaternion refilled for each bone rotation in readNode, so no quaternion is
	 * allocated per bone.
	 */
	private final Quaternion boneRotation = new Quaternion();

	public LqgbModelLoader() {
		// No file handle resolver is passed to ModelLoader.
		super(null);
	}
	/**
	 * Builds one keyframe from a time and a value; the value object is stored as given, not
	 * copied.
	 */
	private static <T> ModelNodeKeyframe<T> keyframe(float keytime, T value) {
		ModelNodeKeyframe<T> keyframe = new ModelNodeKeyframe<T>();
		keyframe.keytime = keytime;
		keyframe.value = value;
		return keyframe;
	}

	/**
	 * A section flag of 0 leaves model.animations empty, 1 is followed by a count and that many
	 * records, and anything else throws. Inside a record, a flag of 0 adds nothing and reads
	 * nothing further for that record.
	 */
	private void readAnimations(ModelData model) {
		int type = reader.readInt();
		if (1 == type) {
			int na = reader.readInt();
			model.animations.ensureCapacity(na);

			for (int i = 0; i < na; i++) {
				int nodesType = reader.readInt();
				if (1 == nodesType) {
					ModelAnimation animation = new ModelAnimation();
					model.animations.add(animation);

					// The node animation count comes before the animation id in the file.
					int nn = reader.readInt();
					animation.nodeAnimations.ensureCapacity(nn);
					animation.id = reader.readString();
					for (int j = 0; j < nn; j++) {
						ModelNodeAnimation nodeAnim = new ModelNodeAnimation();
						animation.nodeAnimations.add(nodeAnim);
						nodeAnim.nodeId = reader.readString();
						int nk = reader.readInt();
						// libGDX 1.11.0 keeps translation, rotation and scaling keyframes apart.
						for (int k = 0; k < nk; k++) {
							// Each keyframe is a time followed by three flagged values in the
							// order translation, rotation, scaling. Each array is created on first
							// use, so a channel that never appears stays null. For example, flags
							// 1, 0, 1 add the same keytime to translation and scaling only.
							float keytime = reader.readFloat();
							int r = reader.readInt();
							if (1 == r) {
								if (nodeAnim.translation == null) nodeAnim.translation = new Array<ModelNodeKeyframe<Vector3>>();
								nodeAnim.translation.add(keyframe(keytime, new Vector3(reader.readFloat(), reader.readFloat(), reader.readFloat())));
							}
							r = reader.readInt();
							if (1 == r) {
								if (nodeAnim.rotation == null) nodeAnim.rotation = new Array<ModelNodeKeyframe<Quaternion>>();
								// Quaternion takes x, y, z, w in that order, so the file stores
								// the four components in that order.
								nodeAnim.rotation.add(keyframe(keytime, new Quaternion(reader.readFloat(), reader.readFloat(), reader.readFloat(), reader.readFloat())));
							}
							r = reader.readInt();
							if (1 == r) {
								if (nodeAnim.scaling == null) nodeAnim.scaling = new Array<ModelNodeKeyframe<Vector3>>();
								nodeAnim.scaling.add(keyframe(keytime, new Vector3(reader.readFloat(), reader.readFloat(), reader.readFloat())));
							}
						}
					}
				} else if (nodesType != 0)
					throw new GdxRuntimeException("animations nodesType error");
			}
		} else if (type != 0) {
			throw new GdxRuntimeException("animations type error");
		}

	}

	/**
	 * Reads one node and, depth first, its whole subtree: id, then flagged translation, rotation,
	 * scale, mesh id, parts and children. Unlike the animation and material sections, here any
	 * flag other than 1 means absent and does not throw.
	 */
	private ModelNode readNode() {
		ModelNode node = new ModelNode();
		node.id = reader.readString();
		int v;
		if (1 == (v = reader.readInt())) {
			node.translation = new Vector3(reader.readFloat(), reader.readFloat(), reader.readFloat());
		}
		if (1 == (v = reader.readInt())) {
			node.rotation = new Quaternion(reader.readFloat(), reader.readFloat(), reader.readFloat(), reader.readFloat());
		}
		if (1 == (v = reader.readInt())) {
			node.scale = new Vector3(reader.readFloat(), reader.readFloat(), reader.readFloat());
		}
		if (1 == (v = reader.readInt())) {
			node.meshId = reader.readString();
		}
		if (1 == (v = reader.readInt())) {
			int np = reader.readInt();
			// The array is sized from the count; each part names its material and mesh part by id.
			node.parts = new ModelNodePart[np];
			for (int i = 0; i < np; i++) {
				ModelNodePart part = new ModelNodePart();
				part.materialId = reader.readString();
				part.meshPartId = reader.readString();
				v = reader.readInt();
				if (1 == v) {
					int nb = reader.readInt();
					// An ordered map keyed by bone id, so bones keep their file order.
					part.bones = new ArrayMap<String, Matrix4>(true, nb, String.class, Matrix4.class);
					for (int j = 0; j < nb; j++) {
						String boneId = reader.readString();
						// Starts as identity. translate, rotate and scale each post-multiply, so
						// the result is T·R·S, which scales a point first. An absent component
						// leaves its factor out.
						Matrix4 mat4 = new Matrix4();
						v = reader.readInt();
						if (1 == v) {
							mat4.translate(reader.readFloat(), reader.readFloat(), reader.readFloat());
						}
						v = reader.readInt();
						if (1 == v) {
							mat4.rotate(boneRotation.set(reader.readFloat(), reader.readFloat(), reader.readFloat(), reader.readFloat()));
						}
						v = reader.readInt();
						if (1 == v) {
							mat4.scale(reader.readFloat(), reader.readFloat(), reader.readFloat());
						}
						part.bones.put(boneId, mat4);
					}
				}
				node.parts[i] = part;
			}
		}
		v = reader.readInt();
		if (1 == v) {
			int nc = reader.readInt();
			node.children = new ModelNode[nc];
			for (int j = 0; j < nc; j++) {
				// The recursion reads each child's full subtree before its next sibling.
				node.children[j] = readNode();
			}
		}

		return node;
	}

	/**
	 * Appends the top-level nodes to model.nodes and returns that same array.
	 */
	private Array<ModelNode> readNodes(ModelData model) {
		int n = reader.readInt();
		model.nodes.ensureCapacity(n);
		for (int i = 0; i < n; i++) {
			model.nodes.add(readNode());
		}
		return model.nodes;
	}

	/**
	 * The flag must be 1 or this throws. The three floats fill red, green and blue, and alpha is
	 * fixed at 1.
	 */
	private Color readColor() {
		if (1 == reader.readInt()) {
			float r, g, b;
			r = reader.readFloat();
			g = reader.readFloat();
			b = reader.readFloat();
			return new Color(r, g, b, 1);
		}
		throw new GdxRuntimeException("Expected Color values <> than three.");
	}

	/**
	 * Meshes have no section flag. The file holds a count, then for each mesh an id, its attribute
	 * list, a float vertex array and a counted list of parts, each with an id, primitive type and
	 * short indices.
	 */
	private void readMeshes(ModelData model) {
		int numMeshes = reader.readInt();
		model.meshes.ensureCapacity(numMeshes);

		for (int i = 0; i < numMeshes; i++) {
			ModelMesh mesh = new ModelMesh();
			mesh.id = reader.readString();
			mesh.attributes = readAttributes();
			mesh.vertices = reader.readFloatArray();
			Array<ModelMeshPart> parts = new Array<ModelMeshPart>();
			int partCount = reader.readInt();
			for (int j = 0; j < partCount; j++) {
				ModelMeshPart meshPart = new ModelMeshPart();
				meshPart.id = reader.readString();
				meshPart.primitiveType = reader.readInt();
				meshPart.indices = reader.readShortArray();
				parts.add(meshPart);
			}
			// Converted to a typed array because ModelMesh.parts is one.
			mesh.parts = parts.toArray(ModelMeshPart.class);
			model.meshes.add(mesh);
		}
	}

	/**
	 * A flag of 0 means no materials, 1 is followed by a count, and anything else throws. Each
	 * material has an id and five color flags (diffuse, ambient, emissive, specular, reflection),
	 * each strictly 0 or 1. Shininess and opacity follow unflagged, then a texture flag.
	 */
	private void readMaterials(ModelData model) {
		int type = reader.readInt();
		if (type == 0)
			return;
		else if (1 != type)
			throw new GdxRuntimeException("Material with illegal Type.");
		int n = reader.readInt();
		model.materials.ensureCapacity(n);
		for (int i = 0; i < n; i++) {
			ModelMaterial modelMaterial = new ModelMaterial();
			modelMaterial.id = reader.readString();
			int r = reader.readInt();
			if (1 == r) {
				modelMaterial.diffuse = readColor();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			r = reader.readInt();
			if (1 == r) {
				modelMaterial.ambient = readColor();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			r = reader.readInt();
			if (1 == r) {
				modelMaterial.emissive = readColor();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			r = reader.readInt();
			if (1 == r) {
				modelMaterial.specular = readColor();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			r = reader.readInt();
			if (1 == r) {
				modelMaterial.reflection = readColor();
			} else if (r != 0)
				throw new GdxRuntimeException("Materials hasAttr with illegal attr.");
			modelMaterial.shininess = reader.readFloat();
			modelMaterial.opacity = reader.readFloat();
			r = reader.readInt();
			if (1 == r) {
				// Each texture is an id, a file name, a UV offset, a UV scale and a usage int. The
				// textures array is only created with the first texture, so a flag of 1 with a
				// count of 0 leaves it null.
				int tn = reader.readInt();
				for (int j = 0; j < tn; j++) {
					ModelTexture mt = new ModelTexture();
					mt.id = reader.readString();
					mt.fileName = reader.readString();
					mt.uvTranslation = new Vector2(reader.readFloat(), reader.readFloat());
					mt.uvScaling = new Vector2(reader.readFloat(), reader.readFloat());
					mt.usage = reader.readInt();
					if (modelMaterial.textures == null) {
						modelMaterial.textures = new Array<ModelTexture>();
					}
					modelMaterial.textures.add(mt);
				}
			} else if (r != 0)
				throw new GdxRuntimeException("Materials with illegal texType.");

			model.materials.add(modelMaterial);
		}
	}

	/**
	 * Maps usage codes 0 to 7 to libGDX attributes and throws on any other code. Texture
	 * coordinates and bone weights each keep their own running index, so codes 6, 6, 7 give
	 * TexCoords(0), TexCoords(1), BoneWeight(0).
	 */
	private VertexAttribute[] readAttributes() {
		final Array<VertexAttribute> attributes = new Array<VertexAttribute>();
		int n = reader.readInt();
		for (int i = 0, bi = 0, tci = 0; i < n; i++) {
			int usage = reader.readInt();
			if (usage == 0) {
				attributes.add(VertexAttribute.Position());
			} else if (1 == usage) {
				attributes.add(VertexAttribute.Normal());
			} else if (2 == usage) {
				attributes.add(VertexAttribute.ColorUnpacked());
			} else if (3 == usage) {
				attributes.add(VertexAttribute.ColorPacked());
			} else if (4 == usage) {
				attributes.add(VertexAttribute.Tangent());
			} else if (5 == usage) {
				attributes.add(VertexAttribute.Binormal());
			} else if (6 == usage) {
				attributes.add(VertexAttribute.TexCoords(bi++));
			} else if (7 == usage) {
				attributes.add(VertexAttribute.BoneWeight(tci++));
			} else {
				throw new GdxRuntimeException("Unknown vertex attribute '', should be one of position, normal, uv, tangent or binormal");
			}
		}

		return attributes.toArray(VertexAttribute.class);
	}

	/**
	 * Only version 0.1 is accepted, stored as the shorts 0 then 1. The model id is optional behind
	 * a flag, and the four sections follow in file order.
	 */
	public ModelData readModel() {
		ModelData model = new ModelData();
		model.version[0] = reader.readShort();
		model.version[1] = reader.readShort();

		if (model.version[0] != 0 || model.version[1] != 1)
			throw new GdxRuntimeException("Model version not supported");

		if (1 == reader.readInt())
			model.id = reader.readString();

		readMeshes(model);
		readMaterials(model);
		readNodes(model);
		readAnimations(model);
		return model;
	}

	@Override
	public ModelData loadModelData(FileHandle fileHandle, com.badlogic.gdx.assets.loaders.ModelLoader.ModelParameters parameters) {
		// A fresh reader for each call; the finally block closes it even when parsing throws.
		reader = new com.milarix.uiengine.utils.UIBinaryReader(new DataInputStream(fileHandle.read()));
		try {
			return readModel();
		} finally {
			reader.close();
		}
	}
}
